// Stand-in for the news content SDK's loader (com.obraren.content), which no registry serves: nothing is fetched.
package com.obraren.content.info

class InfoLoader
