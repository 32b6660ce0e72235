// Resolves the Android/Kotlin library graph the way Gradle does (module metadata first, the
// POM otherwise, highest version wins, dependency constraints honoured), then unpacks every
// library's classes into the output folder and every AAR's res/ for aapt. Run by gmavenplus.
import groovy.json.JsonSlurper
import groovy.xml.XmlSlurper
import java.util.zip.ZipFile
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion

def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories

def target = new File(project.build.directory)

def fetch = { String g, String a, String v, String ext, String classifier = '' ->
    try {
        system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(g, a, classifier, ext, v), repos, null)).artifact.file
    } catch (Exception ignored) { null }
}
def newer = { String x, String y -> y == null || new ComparableVersion(x) > new ComparableVersion(y) }
def rangeFloor = { String s ->
    (s && (s.startsWith('[') || s.startsWith('('))) ? s.substring(1).split(/[,\])]/)[0].trim() : s
}
def plainVersion = { Map ver -> rangeFloor(ver?.strictly ?: ver?.requires ?: ver?.prefers) }

def variantScore = { Map attrs ->
    def category = attrs['org.gradle.category']
    if (category && category != 'library') return -1
    if (attrs['org.gradle.docstype']) return -1
    def usage = attrs['org.gradle.usage']
    if (usage && !(usage in ['java-runtime', 'java-api'])) return -1
    def platform = attrs['org.jetbrains.kotlin.platform.type']
    int score = [androidJvm: 30, jvm: 20, (null): 10][platform] ?: -1
    if (score < 0) return -1
    if (attrs['org.gradle.jvm.environment'] == 'android') score += 5
    if (usage == 'java-runtime') score += 2
    if (attrs['com.android.build.api.attributes.BuildTypeAttr'] == 'debug') score -= 4
    score
}

// ga -> [deps: [[ga, v]], constraints: [[ga, v]], files: [[ext, classifier]]]
def metaCache = [:]
def meta = { String ga, String v ->
    def key = "$ga:$v"
    if (metaCache.containsKey(key)) return metaCache[key]
    def (g, a) = ga.split(':')
    def info = [deps: [], constraints: [], files: []]
    def moduleFile = fetch(g, a, v, 'module')
    if (moduleFile) {
        def json = new JsonSlurper().parse(moduleFile)
        def best = json.variants?.findAll { variantScore(it.attributes ?: [:]) >= 0 }?.max { variantScore(it.attributes ?: [:]) }
        if (best?.'available-at') {
            def at = best.'available-at'
            info.deps << ["${at.group}:${at.module}", at.version]
        } else if (best) {
            best.dependencies?.each { d -> def dv = plainVersion(d.version); if (dv) info.deps << ["${d.group}:${d.module}", dv] }
            best.dependencyConstraints?.each { d -> def dv = plainVersion(d.version); if (dv) info.constraints << ["${d.group}:${d.module}", dv] }
            best.files?.each { f ->
                def name = f.name as String
                def ext = name.endsWith('.aar') ? 'aar' : name.substring(name.lastIndexOf('.') + 1)
                def stem = name.substring(0, name.length() - ext.length() - 1)
                def classifier = stem.startsWith("$a-$v-") ? stem.substring("$a-$v-".length()) : ''
                info.files << [ext, classifier]
            }
        }
    } else {
        def request = new ArtifactDescriptorRequest(new DefaultArtifact(g, a, '', 'pom', v), repos, null)
        def descriptor = system.readArtifactDescriptor(repoSession, request)
        descriptor.dependencies.findAll { !it.optional && (it.scope in ['compile', 'runtime', '']) }.each { d ->
            info.deps << ["${d.artifact.groupId}:${d.artifact.artifactId}", rangeFloor(d.artifact.baseVersion)]
        }
        def pomFile = fetch(g, a, v, 'pom')
        def packaging = pomFile ? (new XmlSlurper().parse(pomFile).packaging.text() ?: 'jar') : 'jar'
        if (packaging in ['aar', 'jar', 'bundle']) info.files << [packaging == 'aar' ? 'aar' : 'jar', '']
    }
    metaCache[key] = info
    info
}

def resolveGraph = { List<String> roots, Set<String> skip ->
    def selected = [:]
    def constraints = [:]
    def queue = new ArrayDeque(roots.collect { def p = it.split(':'); ["${p[0]}:${p[1]}", p[2]] })
    while (!queue.isEmpty()) {
        def (gaValue, v) = queue.poll()
        String ga = gaValue.toString()
        if (ga in skip) continue
        if (constraints[ga] && newer(constraints[ga], v)) v = constraints[ga]
        if (!newer(v, selected[ga])) continue
        selected[ga] = v
        def info = meta(ga, v)
        info.deps.each { queue << it }
        info.constraints.each { c ->
            def (cga, cv) = c
            if (newer(cv, constraints[cga])) constraints[cga] = cv
            if (selected[cga] && newer(cv, selected[cga])) queue << c
        }
    }
    selected
}

def unpack = { Map selected, File classesDir, File resRoot, List lockLines, List resDirs, List packages, Set classPackages ->
    selected.sort().each { ga, v ->
        def (g, a) = ga.split(':')
        meta(ga, v).files.each { f ->
            def (ext, classifier) = f
            def file = fetch(g, a, v, ext, classifier)
            if (!file) throw new IllegalStateException("cannot fetch $ga:$v:$ext:$classifier")
            lockLines << "$ga:$v:$ext${classifier ? ':' + classifier : ''}"
            def jars = []
            if (ext == 'aar') {
                def zip = new ZipFile(file)
                def libDir = new File(resRoot, "$g.$a")
                zip.entries().each { e ->
                    if (e.directory) return
                    if (e.name ==~ /res\/[^\/]*-v(\d+)[^\/]*\/.*/ && (e.name =~ /-v(\d+)/)[0][1].toInteger() > 29) return
                    if (e.name == 'classes.jar' || (e.name.startsWith('libs/') && e.name.endsWith('.jar')) || e.name.startsWith('res/') || e.name == 'AndroidManifest.xml') {
                        def out = new File(libDir, e.name)
                        out.parentFile.mkdirs()
                        out.bytes = zip.getInputStream(e).bytes
                        if (e.name.startsWith('res/') && e.name.endsWith('.xml')) {
                            // aapt v1 reads neither aapt2's <id name=""/> shorthand nor attributes newer than API 29
                            out.text = out.text.replaceAll(/<id name=/, '<item type="id" name=')
                                    .replaceAll(/<item name="android:lStar">[^<]*<\/item>/, '')
                                    .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                                    .replaceAll(/android:lStar="[^"]*"/, '')
                        }
                        if (e.name.endsWith('.jar')) jars << out
                    }
                }
                zip.close()
                def res = new File(libDir, 'res')
                if (res.isDirectory() && res.list().length > 0) {
                    resDirs << res
                    packages << new XmlSlurper().parse(new File(libDir, 'AndroidManifest.xml')).@package.text()
                }
            } else if (ext == 'jar') {
                jars << file
            }
            jars.each { jar ->
                def zip = new ZipFile(jar)
                zip.entries().each { e ->
                    if (e.directory || e.name.endsWith('module-info.class') || e.name ==~ /META-INF\/[^\/]+\.(SF|RSA|DSA|EC)/ || e.name == 'META-INF/MANIFEST.MF') return
                    def out = new File(classesDir, e.name)
                    out.parentFile.mkdirs()
                    def segments = e.name.split('/')
                    if (e.name.endsWith('.class') && segments.length > 2) classPackages << segments[0..1].join('/') + '/**'
                    if (e.name.startsWith('META-INF/services/') && out.exists()) out.append('\n' + zip.getInputStream(e).text)
                    else out.bytes = zip.getInputStream(e).bytes
                }
                zip.close()
            }
        }
    }
}

def mainRoots = project.properties['android.main.roots'].split(/\s+/).findAll { it }
def testRoots = project.properties['android.test.roots'].split(/\s+/).findAll { it }
def skip = project.properties['android.skip'].split(/\s+/).findAll { it } as Set
def stamp = new File(target, 'android-deps/stamp')
def key = (mainRoots + ['|'] + testRoots + ['|'] + skip).join(' ')
if (!(stamp.exists() && stamp.text == key)) {

new File(project.build.testOutputDirectory).mkdirs()
def mainSelected = resolveGraph(mainRoots, skip)
def testSelected = resolveGraph(mainRoots + testRoots, skip).findAll { ga, v -> !mainSelected.containsKey(ga) }
def lockLines = [], resDirs = [], packages = []
def resRoot = new File(target, 'android-deps')
unpack(mainSelected, new File(project.build.outputDirectory), resRoot, lockLines, resDirs, packages, [] as Set)
def testLock = []
def libPackages = [] as Set
unpack(testSelected, new File(project.build.testOutputDirectory), resRoot, testLock, resDirs, packages, libPackages)
new File(resRoot, 'main.lock').text = lockLines.join('\n') + '\n'
new File(resRoot, 'test.lock').text = testLock.join('\n') + '\n'
new File(resRoot, 'res-dirs').text = resDirs.join('\n') + '\n'
new File(resRoot, 'packages').text = packages.unique().join(':') + '\n'
// surefire must not scan the library classes unpacked into test-classes
new File(resRoot, 'test-excludes').text = libPackages.join('\n') + '\n'
stamp.text = key
log.info("android deps: ${mainSelected.size()} main, ${testSelected.size()} test-only")
}

// aapt: R classes for the app and the libraries, and the resource apk Robolectric loads
def resRoot = new File(target, 'android-deps')
def generated = new File(target, 'generated-sources/r')
generated.mkdirs()
def apk = new File(target, 'resources.ap_')
def basedir = project.basedir
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
               '--extra-packages', new File(resRoot, 'packages').text.trim(),
               '-M', new File(basedir, 'src/main/AndroidManifest.xml').path,
               '-I', '/usr/share/android-framework-res/framework-res.apk',
               '-F', apk.path, '-J', generated.path]
if (new File(basedir, 'src/main/assets').isDirectory()) command += ['-A', new File(basedir, 'src/main/assets').path]
if (new File(basedir, 'src/main/res').isDirectory()) command += ['-S', new File(basedir, 'src/main/res').path]
new File(resRoot, 'res-dirs').readLines().findAll { it }.each { command += ['-S', it] }
def process = new ProcessBuilder(command).redirectErrorStream(true).start()
def output = process.inputStream.text
if (process.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$output")
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(basedir, 'src/main/AndroidManifest.xml').path}
android_resource_apk=${apk.path}
android_custom_package=com.brivoFen.gagarin
"""
