// Build steps that Maven has no plugin for: unpack every AAR (classes onto the class path, res for
// aapt), relocate the android-extensions compiler plugin to the unshaded compiler, run Debian's aapt
// for R and resources.ap_, compile the R classes once, and point Robolectric at the result.
import java.util.zip.ZipFile
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

def base = project.basedir
def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def aars = new File(target, 'aar')
classes.mkdirs()
aars.mkdirs()

def unzip = { File zip, File dir, Closure accept ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory && accept(it.name) }.each { e ->
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.bytes = z.getInputStream(e).bytes
        }
    }
}

def resDirs = []
def packages = ['com.galmevio.sushimasterro']
project.artifacts.findAll { it.type == 'aar' }.sort { it.artifactId }.each { a ->
    def dir = new File(aars, a.artifactId + '-' + a.version)
    def done = new File(dir, '.done')
    if (!done.exists() || !new File(classes, '.aar-' + a.artifactId).exists()) {
        dir.deleteDir()
        unzip(a.file, dir) { it == 'classes.jar' || it == 'AndroidManifest.xml' || it.startsWith('res/') || it.startsWith('libs/') }
        dir.eachFileRecurse { f ->
            if (f.name.endsWith('.jar')) unzip(f, classes) { it.endsWith('.class') || it.endsWith('.kotlin_module') }
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                // aapt 1 knows no <id/> element and no format on a redeclared android: attribute.
                f.text = f.text.replaceAll(/<id name=/, '<item type="id" name=')
                        .replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
            }
            // and no forward reference to an id that is declared further down.
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('layout')) f.text = f.text.replace('"@id/', '"@+id/')
        }
        new File(classes, '.aar-' + a.artifactId).text = ''
        done.text = ''
    }
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res').path
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) packages << (manifest.text =~ /package="([^"]+)"/)[0][1]
}

// kotlin-android-extensions is built for the shaded compiler; kotlin-maven-plugin runs the unshaded one.
def kae = new File(aars, 'kotlin-android-extensions.jar')
if (!kae.exists()) {
    def jar = pluginArtifacts.find { it.artifactId == 'kotlin-android-extensions' }.file
    def remapper = new Remapper() {
        String map(String name) { name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring(21) : name }
    }
    new java.util.zip.ZipOutputStream(new FileOutputStream(kae)).withCloseable { out ->
        new ZipFile(jar).withCloseable { z ->
            z.entries().findAll { !it.directory }.each { e ->
                def bytes = z.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def w = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(w, remapper), 0)
                    bytes = w.toByteArray()
                } else if (e.name.startsWith('META-INF/services/')) {
                    bytes = new String(bytes, 'UTF-8').replace('org.jetbrains.kotlin.com.intellij.', 'com.intellij.').getBytes('UTF-8')
                }
                out.putNextEntry(new java.util.zip.ZipEntry(e.name))
                out.write(bytes)
                out.closeEntry()
            }
        }
    }
}

// aapt: R for the app, its flavor package and every library, plus the resource table Robolectric reads.
def rDir = new File(target, 'r')
def apk = new File(target, 'resources.ap_')
def inputs = [new File(base, 'src/main/res'), new File(base, 'src/main/assets'), new File(base, 'src/main/AndroidManifest.xml')]
def newest = 0L
inputs.findAll { it.exists() }.each { f -> f.isDirectory() ? f.eachFileRecurse { newest = Math.max(newest, it.lastModified()) } : (newest = Math.max(newest, f.lastModified())) }
if (!apk.exists() || apk.lastModified() < newest) {
    rDir.deleteDir()
    rDir.mkdirs()
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', inputs[2].path,
               '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', rDir.path, '-F', apk.path,
               '-S', inputs[0].path]
    resDirs.each { cmd += ['-S', it] }
    if (inputs[1].exists()) cmd += ['-A', inputs[1].path]
    cmd += ['--extra-packages', packages.unique().join(':')]
    def p = cmd.execute()
    def err = new StringBuffer()
    p.consumeProcessErrorStream(err)
    p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException('aapt failed:\n' + err)
    def sources = []
    rDir.eachFileRecurse { if (it.name == 'R.java') sources << it }
    def javac = javax.tools.ToolProvider.systemJavaCompiler
    def args = ['-nowarn', '-source', '8', '-target', '8', '-d', classes.path] + sources*.path
    if (javac.run(null, null, null, args as String[]) != 0) throw new RuntimeException('javac R failed')
}

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${inputs[2].path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=com.galmevio.shifu\n"
