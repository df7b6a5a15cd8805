#!/usr/bin/env python3
"""Writes a view-binding class for each src/main/res/layout*/name.xml, as Android's view binding does.

com.oh.app.databinding.NameBinding: a field per view with an android:id (the fields and the public constructor's
parameters ordered by id), getRoot(), inflate(LayoutInflater), inflate(LayoutInflater, ViewGroup, boolean), bind(View).
"""
import glob, os, re, shutil
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
out_root = os.path.join('target', 'generated-sources', 'viewbinding')
shutil.rmtree(out_root, ignore_errors=True)
package_dir = os.path.join(out_root, 'com', 'oh', 'app', 'databinding')
os.makedirs(package_dir)
os.makedirs(os.path.join(out_root, 'androidx', 'viewbinding'))
with open(os.path.join(out_root, 'androidx', 'viewbinding', 'ViewBinding.java'), 'w') as f:
    f.write('package androidx.viewbinding;\n\npublic interface ViewBinding {\n    android.view.View getRoot();\n}\n')


def camel(name):
    parts = re.split(r'[_.]', name)
    return parts[0] + ''.join(p[:1].upper() + p[1:] for p in parts[1:])


def binding_name(layout):
    return ''.join(p[:1].upper() + p[1:] for p in layout.split('_')) + 'Binding'


def view_class(tag):
    if '.' in tag:
        return tag
    if tag in ('View', 'ViewStub', 'SurfaceView', 'TextureView', 'ViewGroup'):
        return 'android.view.' + tag
    if tag == 'WebView':
        return 'android.webkit.WebView'
    return 'android.widget.' + tag


layouts = {}
for path in sorted(glob.glob('src/main/res/layout*/*.xml')):
    name = os.path.basename(path)[:-4]
    layouts.setdefault(name, ET.parse(path).getroot())

for name, root in layouts.items():
    cls = binding_name(name)
    fields = {}
    for element in root.iter():
        view_id = element.get(ANDROID + 'id')
        if not view_id or element is root and element.tag == 'merge':
            continue
        view_id = view_id.split('/')[-1]
        if element.tag == 'include':
            included = element.get('layout').split('/')[-1]
            fields[view_id] = ('com.oh.app.databinding.' + binding_name(included), included)
        elif element.tag not in ('fragment', 'requestFocus'):
            fields[view_id] = (view_class(element.tag), None)
    root_type = 'android.view.View' if root.tag in ('merge', 'include') else view_class(root.tag)
    ids = sorted(fields)
    lines = ['package com.oh.app.databinding;', '',
             'public final class %s implements androidx.viewbinding.ViewBinding {' % cls,
             '    private final %s rootView;' % root_type]
    for view_id in ids:
        lines.append('    public final %s %s;' % (fields[view_id][0], camel(view_id)))
    params = ['%s rootView' % root_type] + ['%s %s' % (fields[i][0], camel(i)) for i in ids]
    lines += ['', '    public %s(%s) {' % (cls, ', '.join(params)), '        this.rootView = rootView;']
    lines += ['        this.%s = %s;' % (camel(i), camel(i)) for i in ids]
    lines += ['    }', '',
              '    @Override', '    public %s getRoot() {' % root_type, '        return rootView;', '    }', '',
              '    public static %s inflate(android.view.LayoutInflater inflater) {' % cls,
              '        return inflate(inflater, null, false);', '    }', '',
              '    public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {' % cls,
              '        android.view.View root = inflater.inflate(com.oh.app.R.layout.%s, parent, false);' % name,
              '        if (attachToParent) {', '            parent.addView(root);', '        }',
              '        return bind(root);', '    }', '',
              '    public static %s bind(android.view.View rootView) {' % cls]
    args = ['(%s) rootView' % root_type]
    for view_id in ids:
        kind, included = fields[view_id]
        lookup = 'rootView.findViewById(com.oh.app.R.id.%s)' % view_id
        if included:
            lines.append('        android.view.View %sView = %s;' % (camel(view_id), lookup))
            lines.append('        %s %s = %sView == null ? null : %s.bind(%sView);'
                         % (kind, camel(view_id), camel(view_id), kind, camel(view_id)))
        else:
            lines.append('        %s %s = %s;' % (kind, camel(view_id), lookup))
        lines += ['        if (%s == null) {' % camel(view_id),
                  '            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(com.oh.app.R.id.%s));' % view_id,
                  '        }']
        args.append(camel(view_id))
    lines += ['        return new %s(%s);' % (cls, ', '.join(args)), '    }', '}', '']
    with open(os.path.join(package_dir, cls + '.java'), 'w') as f:
        f.write('\n'.join(lines))
