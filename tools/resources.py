#!/usr/bin/env python3
"""Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aar-files/ (through Jetifier
where they still use android.support), rewrites the few parts
of their resources that Debian's aapt (v10) rejects, runs aapt over the app's and the libraries'
resources (R classes for the app and every library package, plus the resource package that
Robolectric loads), puts the libraries' classes.jar contents into target/classes so that javac,
kotlinc and the tests see them, and writes Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(root, "target")
aar_dir = os.path.join(target, "aar")
gen_dir = os.path.join(target, "generated-sources", "r")
classes = os.path.join(target, "classes")
framework = "/usr/share/android-framework-res/framework-res.apk"
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")


def rewrite_values(path):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    new = re.sub(r"<id name=", '<item type="id" name=', text)
    new = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", new)
    new = re.sub(r"<macro name=\"[^\"]*\">[^<]*</macro>\s*", "", new)
    new = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r"\1", new)
    new = re.sub(r'<attr format="[^"]*" (name="android:[^"]*")', r"<attr \1", new)
    new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
    new = re.sub(r'<dimen name="([^"]*)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', new)
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)


def prepare_library_res(res):
    """Rewrites one library's res/ in place (it is a copy under target/) for aapt v10."""
    for d in glob.glob(os.path.join(res, "*")):
        m = re.search(r"-v(\d+)(-|$)", os.path.basename(d))
        if m and int(m.group(1)) > 29:
            shutil.rmtree(d)
    macros = {}
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            for name, value in re.findall(r'<macro name="([^"]*)">([^<]*)</macro>', f.read()):
                macros[name] = value.strip()
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        rewrite_values(path)
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
        if "/layout" in path:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def package_of(aar):
    with open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def uses_support_library(path):
    with zipfile.ZipFile(path) as z:
        manifest_text = z.read("AndroidManifest.xml").decode("utf-8")
        if "classes.jar" not in z.namelist() or 'package="androidx.' in manifest_text:
            return False
        with zipfile.ZipFile(z.open("classes.jar")) as classes_jar:
            return any(b"android/support/" in classes_jar.read(n) for n in classes_jar.namelist() if n.endswith(".class"))


def unpack_aars():
    """Unpacks each AAR once, after Jetifier has rewritten those that still use android.support."""
    jetifier = os.path.join(os.path.dirname(os.path.abspath(__file__)), "Jetify.java")
    jetifier_cp = os.pathsep.join(glob.glob(os.path.join(target, "jetifier", "*.jar")))
    for path in glob.glob(os.path.join(target, "aar-files", "*.aar")):
        dest = os.path.join(aar_dir, os.path.basename(path)[:-4])
        if os.path.isdir(dest):
            continue
        if uses_support_library(path):
            jetified = os.path.join(target, "aar-jetified", os.path.basename(path))
            os.makedirs(os.path.dirname(jetified), exist_ok=True)
            subprocess.run(["java", "-cp", jetifier_cp, jetifier, path, jetified], check=True)
            path = jetified
        with zipfile.ZipFile(path) as z:
            z.extractall(dest)


def main():
    unpack_aars()
    aars = sorted(d for d in glob.glob(os.path.join(aar_dir, "*")) if os.path.isdir(d))
    for aar in aars:
        stamp = os.path.join(aar, ".prepared")
        if os.path.isdir(os.path.join(aar, "res")) and not os.path.exists(stamp):
            prepare_library_res(os.path.join(aar, "res"))
            open(stamp, "w").close()

    res_dirs = [os.path.join(root, "src", "main", "res")]
    packages = []
    for aar in aars:
        res = os.path.join(aar, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            packages.append(package_of(aar))
    os.makedirs(gen_dir, exist_ok=True)
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", framework, "-J", gen_dir, "-F", apk,
           "--extra-packages", ":".join(sorted(set(packages)))]
    assets = os.path.join(root, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for d in res_dirs:
        cmd += ["-S", d]
    if subprocess.run(cmd).returncode != 0:
        sys.exit("aapt failed (its messages are above)")

    # framework-res is API 29, so androidx.core's ColorStateListItem styleable loses android:lStar;
    # core's code still reads that field, so it points at the library's own lStar attribute.
    for r_java in glob.glob(os.path.join(gen_dir, "**", "R.java"), recursive=True):
        with open(r_java, encoding="utf-8") as f:
            text = f.read()
        if "ColorStateListItem_lStar" in text and "ColorStateListItem_android_lStar" not in text:
            text = re.sub(r"(\n(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);)",
                          r"\1\n\2public static \3int ColorStateListItem_android_lStar=\4;", text)
            with open(r_java, "w", encoding="utf-8") as f:
                f.write(text)

    os.makedirs(classes, exist_ok=True)
    for aar in aars:
        for jar in [os.path.join(aar, "classes.jar")] + glob.glob(os.path.join(aar, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for name in z.namelist():
                        if name.endswith((".class", ".kotlin_module")) or (name.startswith("META-INF/services/") and not name.endswith("/")):
                            z.extract(name, classes)

    config_dir = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=net.dravodex.prayermate\n")


main()
