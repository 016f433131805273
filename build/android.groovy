// The project's Android build step, run by gmavenplus at generate-sources (see pom.xml):
//  1. gathers the sources that compile (src/main/java less build/excluded-sources.txt, plus stubs/*/) and their tests,
//  2. walks the AAR graph the way Gradle does (highest version wins, POM dependencyManagement as constraints),
//     unpacks each AAR and puts its classes.jar and libs/*.jar on Maven's resolved artifacts,
//  3. links src/main/res (under a program's own src/<program>/res) with the libraries' res through Debian's aapt,
//     once per program manifest,
//  4. writes the R classes (the programs' R packages with every symbol, each library's R with its own symbols),
//  5. writes Robolectric's test_config.properties for each program.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.artifact.versioning.VersionRange
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest

import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def androidDir = new File(target, 'android')
androidDir.mkdirs()

// ---------------------------------------------------------------- 1. sources
def included = new File(project.properties['gen.sources'])
def excludedList = new File(base, 'build/excluded-sources.txt')
def excluded = excludedList.exists() ? excludedList.readLines()*.trim().findAll { it && !it.startsWith('#') } as Set : [] as Set
included.deleteDir()
included.mkdirs()
def copyTree = { File from, Set<String> skip, File into = included ->
    if (!from.isDirectory()) return 0
    int n = 0
    from.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = from.toPath().relativize(f.toPath()).toString().replace('\\', '/')
        if (!(rel.endsWith('.java') || rel.endsWith('.kt'))) return
        if (skip.contains(rel) || skip.any { it.endsWith('/') && rel.startsWith(it) }) return
        def out = new File(into, rel)
        out.parentFile.mkdirs()
        Files.copy(f.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING)
        n++
    }
    n
}
int nSources = copyTree(new File(base, 'src/main/java'), excluded)
new File(base, 'stubs').listFiles()?.findAll { it.isDirectory() }?.each { nSources += copyTree(it, [] as Set) }
// kapt reads the sources less the checked-in copies of what Dagger and Hilt generate (it would make them again):
// those wait in their own folder, which joins the sources after kapt (pom.xml, execution generated-once)
def checkedIn = new File(project.properties['dagger.checked.in'])
checkedIn.deleteDir()
def generatedStyle = ~/.*_(\w*Factory|MembersInjector|GeneratedInjector|HiltModules\w*|HiltComponents|ComponentTreeDeps)\.java/
included.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!generatedStyle.matcher(f.name).matches()) return
    def out = new File(checkedIn, included.toPath().relativize(f.toPath()).toString())
    out.parentFile.mkdirs()
    Files.move(f.toPath(), out.toPath())
}

[project.properties['kapt.sources'], project.properties['kapt.kotlin']].each { new File(it).deleteDir() }

// tests of classes still left out wait with them: "test:<path under src/test/java>" in the same list
def includedTests = new File(project.properties['gen.tests'])
includedTests.deleteDir()
includedTests.mkdirs()
copyTree(new File(base, 'src/test/java'), excluded.findAll { it.startsWith('test:') }.collect { it.substring(5) } as Set, includedTests)
log.info("android.groovy: ${nSources} sources in the build, ${excluded.size()} listed in build/excluded-sources.txt")

// ---------------------------------------------------------------- 2. the AAR graph
RepositorySystem system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def remotes = project.remoteProjectRepositories
def handlers = session.container.lookup(ArtifactHandlerManager)

def cleanVersion = { String v ->
    if (v == null) return null
    v = v.trim()
    if (v.startsWith('[') || v.startsWith('(')) v = v.substring(1).split(',')[0].replaceAll(/[\]\)]/, '').trim()
    v
}
def newer = { String a, String b -> new ComparableVersion(a).compareTo(new ComparableVersion(b)) > 0 }

def versions = [:]          // "g:a" -> version
def scopes = [:]            // "g:a" -> compile | test
def constraints = [:]       // "g:a" -> version
def descriptors = [:]       // "g:a:v" -> [deps, managed]
def describe = { String g, String a, String v ->
    def key = "$g:$a:$v".toString()
    if (!descriptors.containsKey(key)) {
        def req = new ArtifactDescriptorRequest(new org.eclipse.aether.artifact.DefaultArtifact(g, a, 'pom', v), remotes, null)
        def res = system.readArtifactDescriptor(repoSession, req)
        def deps = res.dependencies.findAll { d -> !d.optional && (d.scope in ['compile', 'runtime', '']) }.collect { d ->
            [d.artifact.groupId, d.artifact.artifactId, cleanVersion(d.artifact.version)]
        }
        def managed = res.managedDependencies.collect { d -> [d.artifact.groupId, d.artifact.artifactId, cleanVersion(d.artifact.version)] }
        descriptors[key] = [deps, managed]
    }
    descriptors[key]
}
def queue = new ArrayDeque()
project.dependencies.findAll { it.type == 'aar' }.each { d -> queue.add([d.groupId, d.artifactId, d.version, d.scope ?: 'compile']) }
while (true) {
    while (!queue.isEmpty()) {
        def (g, a, v, scope) = queue.poll()
        def ga = "$g:$a".toString()
        boolean higher = !versions.containsKey(ga) || newer(v, versions[ga])
        boolean widen = scopes[ga] == 'test' && scope == 'compile'
        if (!higher && !widen) continue
        if (higher) versions[ga] = v
        scopes[ga] = (scopes[ga] == 'compile' || scope == 'compile') ? 'compile' : 'test'
        def (deps, managed) = describe(g, a, versions[ga])
        managed.each { mg, ma, mv -> def k = "$mg:$ma".toString(); if (mv && (!constraints[k] || newer(mv, constraints[k]))) constraints[k] = mv }
        deps.each { dg, da, dv -> if (dv) queue.add([dg, da, dv, scopes[ga]]) }
    }
    def bumps = versions.findAll { ga, v -> constraints[ga] && newer(constraints[ga], v) }
    if (bumps.isEmpty()) break
    bumps.each { ga, v -> def (g, a) = ga.split(':'); queue.add([g, a, constraints[ga], scopes[ga]]) }
}

new File(androidDir, "versions.txt").text = versions.collect { k, v -> "$k:$v" }.sort().join("\n")
// Maven's own resolution (jars): the higher version of each artifact wins
def mavenArtifacts = project.artifacts.findAll { it.type != 'aar' }
def mavenByGa = mavenArtifacts.collectEntries { ["${it.groupId}:${it.artifactId}".toString(), it] }
def resolved = new LinkedHashSet(mavenArtifacts)
def jarHandler = handlers.getArtifactHandler('jar')
def aars = []               // [ga, dir]
def resolveFile = { String g, String a, String ext, String v ->
    system.resolveArtifact(repoSession, new ArtifactRequest(new org.eclipse.aether.artifact.DefaultArtifact(g, a, ext, v), remotes, null)).artifact.file
}
def addJar = { String g, String a, String v, String scope, String classifier, File file ->
    def art = new DefaultArtifact(g, a, VersionRange.createFromVersion(v), scope, 'jar', classifier, jarHandler)
    art.file = file
    resolved.add(art)
}
versions.each { ga, v ->
    def (g, a) = ga.split(':')
    def mine = mavenByGa[ga]
    if (mine != null) {
        if (!newer(v, mine.version)) return
        resolved.remove(mine)
    }
    def pom
    try { pom = resolveFile(g, a, 'pom', v).text }
    catch (Exception e) { log.warn("android.groovy: $ga:$v is not served, left out"); return }
    def pkm = pom =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/
    def packaging = pkm.find() ? pkm.group(1) : 'jar'
    if (packaging == 'pom') return
    if (packaging == 'aar') {
        def file = resolveFile(g, a, 'aar', v)
        def dir = new File(androidDir, "aar/$g-$a-$v")
        if (!new File(dir, '.done').exists()) {
            dir.deleteDir(); dir.mkdirs()
            new ZipFile(file).withCloseable { zip ->
                zip.entries().each { e ->
                    def out = new File(dir, e.name)
                    if (e.isDirectory()) { out.mkdirs(); return }
                    out.parentFile.mkdirs()
                    zip.getInputStream(e).withCloseable { ins -> Files.copy(ins, out.toPath(), StandardCopyOption.REPLACE_EXISTING) }
                }
            }
            new File(dir, '.done').text = 'ok'
        }
        def classes = new File(dir, 'classes.jar')
        if (classes.exists()) addJar(g, a, v, scopes[ga], null, classes)
        new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { addJar(g, a, v, scopes[ga], 'libs-' + it.name.replace('.jar', ''), it) }
        aars << [ga, dir]
    } else {
        try { addJar(g, a, v, scopes[ga], null, resolveFile(g, a, 'jar', v)) }
        catch (Exception e) { log.warn("android.groovy: no jar for $ga:$v ($e.message)") }
    }
}
// kapt needs javax.inject at compile scope; Robolectric brings it at test scope only
resolved.findAll { it.groupId == 'javax.inject' }.each { it.scope = 'compile' }
project.setResolvedArtifacts(resolved)
log.info("android.groovy: ${aars.size()} AARs, ${resolved.size()} artifacts on the class path")

// ---------------------------------------------------------------- 3. resources
def aapt = 'aapt'
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
def run = { List<String> cmd, File dir = base ->
    def p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new IllegalStateException("${cmd.join(' ')} failed:\n$out")
    out
}

// 3a. framework resources newer than API 29, with their SDK 35 ids, as a second base package
def supplementApk = new File(androidDir, 'framework-supplement.apk')
if (!supplementApk.exists()) {
    def knownNames = [] as Set
    (run([aapt, 'dump', 'resources', frameworkRes]) =~ /spec resource 0x([0-9a-f]{8}) android:\^?(\w+?)(?:-private)?\/([\w.]+):/).each {
        knownNames << "${it[2]}/${it[3]}".toString()
    }
    def androidAll = project.artifacts.find { it.artifactId == 'android-all' }.file
    def loader = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null)
    def values = new StringBuilder('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    def publics = new StringBuilder('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    ['attr', 'id', 'style', 'string', 'dimen', 'color', 'drawable', 'integer', 'bool', 'array', 'layout', 'anim',
     'animator', 'interpolator', 'fraction', 'mipmap', 'plurals', 'raw', 'transition', 'xml', 'font'].each { type ->
        Class<?> c
        try { c = Class.forName("android.R\$$type", false, loader) } catch (ClassNotFoundException ignored) { return }
        c.declaredFields.findAll { java.lang.reflect.Modifier.isStatic(it.modifiers) && it.type == int }.each { f ->
            long id = f.getInt(null) & 0xffffffffL
            if ((id >> 16) == 0x01b7 || (id >> 24) != 0x01) return
            def name = type == 'style' ? f.name.replace('_', '.') : f.name
            if (knownNames.contains("$type/$name".toString())) return
            switch (type) {
                case 'attr': values << "  <attr name=\"$name\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\" />\n"; break
                case 'id': values << "  <item type=\"id\" name=\"$name\" />\n"; break
                case 'style': values << "  <style name=\"$name\" />\n"; break
                case 'string': values << "  <string name=\"$name\">x</string>\n"; break
                case 'dimen': values << "  <dimen name=\"$name\">0dp</dimen>\n"; break
                case 'color': values << "  <color name=\"$name\">#00000000</color>\n"; break
                case 'integer': values << "  <integer name=\"$name\">0</integer>\n"; break
                case 'bool': values << "  <bool name=\"$name\">false</bool>\n"; break
                default: values << "  <item type=\"$type\" name=\"$name\">@null</item>\n"
            }
            publics << String.format('  <public type="%s" name="%s" id="0x%08x" />\n', type, name, id)
        }
    }
    values << '</resources>\n'; publics << '</resources>\n'
    def supp = new File(androidDir, 'framework-supplement')
    supp.deleteDir()
    new File(supp, 'res/values').mkdirs()
    new File(supp, 'res/values/values.xml').text = values.toString()
    new File(supp, 'res/values/public.xml').text = publics.toString()
    new File(supp, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android" />\n'
    run([aapt, 'package', '-f', '-x', '-M', new File(supp, 'AndroidManifest.xml').path, '-S', new File(supp, 'res').path,
         '-I', frameworkRes, '-F', supplementApk.path])
}

// 3b. library res, rewritten to what aapt 1 reads
def libRes = []             // [package, res dir, R.txt]
aars.each { ga, File dir ->
    def res = new File(dir, 'res')
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pm = manifest.exists() ? manifest.text =~ /package="([^"]+)"/ : null
    def pkg = pm?.find() ? pm.group(1) : null
    def rtxt = new File(dir, 'R.txt')
    File fixed = null
    if (res.isDirectory() && res.list().length > 0) {
        fixed = new File(dir, 'res-aapt1')
        if (!new File(dir, '.res-done').exists()) {
            fixed.deleteDir()
            def macros = [:]
            res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
                if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml'))
                    (f.text =~ /(?s)<macro name="([^"]+)">(.*?)<\/macro>/).each { macros[it[1]] = it[2].trim() }
            }
            res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
                def out = new File(fixed, res.toPath().relativize(f.toPath()).toString())
                out.parentFile.mkdirs()
                if (!f.name.endsWith('.xml')) { Files.copy(f.toPath(), out.toPath()); return }
                def text = f.getText('UTF-8')
                macros.each { m, v -> text = text.replace("@macro/$m", v) }
                if (f.parentFile.name.startsWith('values')) {
                    text = text.replaceAll(/(?s)<macro name="[^"]+">.*?<\/macro>/, '')
                    text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    text = text.replaceAll(/<id name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
                    text = text.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
                    text = text.replaceAll(/<attr format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
                    text = text.replaceAll(/<dimen name="([^"]+)">([^<]*%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
                } else {
                    text = text.replace('"@id/', '"@+id/')
                }
                out.setText(text, 'UTF-8')
            }
            new File(dir, '.res-done').text = 'ok'
        }
    }
    if (pkg) libRes << [pkg, fixed, rtxt]
}

// 3c. link: one resource set (plus the program's own res set over it), one apk per program (same ids in both)
def appRes = new File(base, 'src/main/res')
def assets = new File(base, 'src/main/assets')
def programs = [mobiledesktop: new File(base, 'src/main/AndroidManifest.xml'),
                companion    : new File(base, 'src/companion/AndroidManifest.xml')]
def rTxt = null
programs.each { name, manifest ->
    def out = new File(androidDir, name)
    out.mkdirs()
    def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '--output-text-symbols', out.path,
               '-J', new File(out, 'gen').with { mkdirs(); path }, '-M', manifest.path, '-I', frameworkRes, '-I', supplementApk.path]
    // a program's own res set (src/<program>/res) goes first: aapt takes the first -S that holds a file
    def own = new File(manifest.parentFile, 'res')
    if (own.isDirectory() && own != appRes) cmd += ['-S', own.path]
    if (appRes.isDirectory()) cmd += ['-S', appRes.path]
    libRes.each { pkg, File res, File txt -> if (res) cmd += ['-S', res.path] }
    if (rTxt != null) {
        // one R class serves both programs: pin every id to the first link's value (a replaced layout
        // drops its @+id names and shifts the rest)
        def pins = new File(out, 'pins/values')
        pins.mkdirs()
        def ids = rTxt.readLines().findAll { it.startsWith('int id ') }*.split(' ')
        new File(pins, 'pins.xml').text = '<resources>\n' + ids.collect { "<item type=\"id\" name=\"${it[2]}\"/><public type=\"id\" name=\"${it[2]}\" id=\"${it[3]}\"/>" }.join('\n') + '\n</resources>\n'
        cmd += ['-S', pins.parentFile.path]
    }
    if (assets.isDirectory()) cmd += ['-A', assets.path]
    cmd += ['-F', new File(out, 'resources.ap_').path]
    run(cmd)
    if (rTxt == null) rTxt = new File(out, 'R.txt')
    else if (new File(out, 'R.txt').text != rTxt.text)
        throw new IllegalStateException("$name's resources name other symbols than ${rTxt.parentFile.name}'s (one R class serves both): " +
                "src/$name/res may only replace resources of src/main/res, and ids are declared in src/main/res")
    def pm = manifest.text =~ /package="([^"]+)"/
    def pkg = pm.find() ? pm.group(1) : ''
    def config = new File(out, 'config/com/android/tools')
    config.mkdirs()
    new File(config, 'test_config.properties').text = """android_merged_manifest=${manifest.absolutePath}
android_merged_resources=${appRes.absolutePath}
android_merged_assets=${assets.absolutePath}
android_resource_apk=${new File(out, 'resources.ap_').absolutePath}
android_custom_package=${pkg}
"""
}

// ---------------------------------------------------------------- 4. R classes
def symbols = new LinkedHashMap<String, LinkedHashMap<String, String>>()   // type -> name -> "int x = 0x..;" line
rTxt.eachLine { line ->
    def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (!m.find()) return
    def (kind, type, name, value) = [m.group(1), m.group(2), m.group(3), m.group(4)]
    symbols.computeIfAbsent(type) { new LinkedHashMap() }[name] = kind == 'int' ?
            "public static final int $name = $value;" : "public static final int[] $name = $value;"
}
def rDir = new File(project.properties['gen.r'])
rDir.deleteDir()
def handWritten = ['com.motorola.readyfor.plugin.filetransfer', 'androidx.navigation.common'] as Set
def writeR = { String pkg, Map<String, Collection<String>> names ->
    if (handWritten.contains(pkg)) return
    def file = new File(rDir, pkg.replace('.', '/') + '/R.java')
    file.parentFile.mkdirs()
    def sb = new StringBuilder("/* Generated by build/android.groovy from aapt's symbols. */\npackage $pkg;\n\npublic final class R {\n")
    names.each { type, list ->
        sb << "  public static final class $type {\n"
        list.each { n -> def s = symbols[type]?.get(n); if (s) sb << "    " << s << "\n" }
        sb << "  }\n"
    }
    file.text = sb << "}\n"
}
def all = symbols.collectEntries { t, m -> [t, m.keySet()] }
['com.motorola.readyfor.plugin.appstreaming', 'com.motorola.mobiledesktop', 'com.lenovo.hec.companionapp',
 'com.lenovo.hec.app.platform', 'com.lenovo.screenshare_plugin_app', 'com.lenovo.freedrop', 'com.syteza.continuity.board',
 'ph.dorrorex.httpwww.dorrorex'].each { writeR(it, all) }
def libNames = [:]
libRes.each { pkg, res, File txt ->
    if (!txt.exists()) return
    def m = libNames.computeIfAbsent(pkg) { [:] }
    txt.eachLine { line ->
        def parts = line.split(' ')
        if (parts.length >= 3) m.computeIfAbsent(parts[1]) { new LinkedHashSet() } << parts[2]
    }
}
libNames.each { pkg, names -> writeR(pkg, names) }
project.addCompileSourceRoot(rDir.path)
log.info("android.groovy: resources linked, R classes for ${libNames.size() + 8} packages")
