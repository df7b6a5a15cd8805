#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied, links the resources with Debian's aapt and writes Robolectric's config.

target/aars/main/*.aar: classes into target/classes; target/aars/test/*.aar (the rest): into target/test-classes.
aapt gives R for com.oh.app and every library package, and target/resources.ap_.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

framework_res = sys.argv[1]
target = os.path.abspath('target')
main_aars = sorted(glob.glob('target/aars/main/*.aar'))
main_names = {os.path.basename(a) for a in main_aars}
test_aars = [a for a in sorted(glob.glob('target/aars/test/*.aar')) if os.path.basename(a) not in main_names]


# Some AARs (FlexibleAdapter) hold Java 21 class files; their code uses nothing newer than Java 17, which runs the build.
def lower_class_version(path):
    with open(path, 'r+b') as f:
        head = f.read(8)
        if head[:4] == b'\xca\xfe\xba\xbe' and int.from_bytes(head[6:8], 'big') > 61:
            f.seek(6)
            f.write((61).to_bytes(2, 'big'))


def unpack(aar, classes):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(target, 'aars', 'unpacked', name)
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as j:
                for entry in j.namelist():
                    if not entry.startswith('META-INF/'):
                        j.extract(entry, classes)
                        if entry.endswith('.class'):
                            lower_class_version(os.path.join(classes, entry))
    return out


def patch_res(res):
    for path in glob.glob(os.path.join(res, 'layout*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        with open(path, 'w', encoding='utf-8') as f:
            f.write(text.replace('"@id/', '"@+id/'))
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<declare-styleable.*?</declare-styleable>',
                     lambda m: re.sub(r'<attr (?=[^>]*name="android:)([^>]*?)\s*format="[^"]*"', r'<attr \1', m.group(0)),
                     new, flags=re.S)
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)


res_dirs, packages = [], []
for aar in main_aars:
    out = unpack(aar, os.path.join(target, 'classes'))
    res = os.path.join(out, 'res')
    if os.path.isdir(res) and os.listdir(res):
        patch_res(res)
        res_dirs.append(res)
    with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    if package not in packages:
        packages.append(package)
for aar in test_aars:
    unpack(aar, os.path.join(target, 'test-classes'))

r_dir = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', 'src/main/AndroidManifest.xml', '-I', framework_res, '-S', 'src/main/res', '-A', 'src/main/assets']
for res in res_dirs:
    command += ['-S', res]
if packages:
    command += ['--extra-packages', ':'.join(packages)]
command += ['-J', r_dir, '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(command, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
    f.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))
    f.write('android_merged_assets=%s\n' % os.path.abspath('src/main/assets'))
    f.write('android_custom_package=com.oh.app\n')
