#!/usr/bin/env python3
"""Builds an app module's Android resources the way the Android build would, for Maven.

Run in the module's folder (exec-maven-plugin, generate-sources) after the AAR dependencies were
copied to target/aars. It:
  1. unzips each AAR, and its classes.jar and libs/*.jar into target/classes;
  2. compiles src/main/res with the AARs' res through Debian's aapt into target/resources.apk
     (assets from src/main/assets), writing the app's R and an R for each AAR's package;
  3. writes com/android/tools/test_config.properties, which Robolectric reads;
  4. compiles the binder interfaces in src/main/aidl with Debian's aidl into the same folder as R.
Usage: android_res.py FRAMEWORK_RES_APK
"""
import glob, os, re, subprocess, sys, zipfile

TARGET = "target"
GEN = os.path.join(TARGET, "generated-sources", "android")


def aapt(cmd):
    """Runs aapt, leaving out the harmless warnings that the second include (lstar.apk) causes."""
    run = subprocess.run(cmd, stderr=subprocess.PIPE, text=True)
    sys.stderr.write("".join(l + "\n" for l in run.stderr.splitlines()
                             if "ResTable_typeSpec" not in l and "0x01010647" not in l))
    if run.returncode:
        sys.exit(run.returncode)


def unzip(path, dest, members=None):
    with zipfile.ZipFile(path) as z:
        z.extractall(dest, members)


def unpack_aars():
    libs = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(TARGET, "aar", name)
        if not os.path.isdir(dest):
            unzip(aar, dest)
            jars = [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar"))
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(os.path.join(TARGET, "classes"),
                                     [m for m in z.namelist() if not m.startswith("META-INF/")])
            fix_res(os.path.join(dest, "res"))
        libs.append(dest)
    return libs


def fix_res(res):
    """The mechanical fixes aapt v1 needs for resources of newer AARs."""
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = re.sub(r"<id\s+name=(\"[^\"]*\")\s*/>", r'<item type="id" name=\1/>', text)
        new = re.sub(r"<id\s+name=(\"[^\"]*\")\s*>\s*</id>", r'<item type="id" name=\1/>', new)
        new = re.sub(r"<attr\s[^>]*name=\"android:[^>]*>",
                     lambda m: re.sub(r"\s+format=\"[^\"]*\"", "", m.group(0)), new)
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def forward_ids(res_dirs):
    """Declares every @id/x that a layout names, in a values file of lowest priority."""
    ids = set()
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, "*", "*.xml")):
            with open(path, encoding="utf-8", errors="replace") as f:
                ids.update(re.findall(r"\"@id/([A-Za-z0-9_.]+)\"", f.read()))
    dest = os.path.join(TARGET, "ids-res", "values")
    os.makedirs(dest, exist_ok=True)
    with open(os.path.join(dest, "ids.xml"), "w") as f:
        f.write("<resources>\n%s</resources>\n" % "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    return os.path.dirname(dest)


def lstar_apk(framework):
    """A tiny package 'android' that adds attr/lStar (newer than Debian's framework-res)."""
    out = os.path.join(TARGET, "lstar.apk")
    src = os.path.join(TARGET, "lstar")
    os.makedirs(os.path.join(src, "res", "values"), exist_ok=True)
    with open(os.path.join(src, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(src, "res", "values", "attrs.xml"), "w") as f:
        f.write('<resources>\n  <attr name="lStar" format="float"/>\n'
                '  <public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n')
    aapt(["aapt", "package", "-f", "-x", "-M", os.path.join(src, "AndroidManifest.xml"),
                    "-S", os.path.join(src, "res"), "-I", framework, "-F", out])
    return out


def read_symbols(path):
    symbols = {}
    with open(path) as f:
        for line in f:
            kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
            symbols[(rtype, name)] = (kind, value)
    return symbols


def write_r(package, names, symbols):
    types = {}
    for rtype, name in names:
        if (rtype, name) in symbols:
            types.setdefault(rtype, []).append(name)
    lines = ["package %s;\n\npublic final class R {" % package]
    for rtype in sorted(types):
        lines.append("  public static final class %s {" % rtype)
        for name in sorted(set(types[rtype])):
            kind, value = symbols[(rtype, name)]
            if kind == "int[]":
                value = "{" + value.strip(" {}") + "}"
            lines.append("    public static final %s %s = %s;" % (kind, name, value))
        lines.append("  }")
    lines.append("}\n")
    dest = os.path.join(GEN, *package.split("."))
    os.makedirs(dest, exist_ok=True)
    with open(os.path.join(dest, "R.java"), "w") as f:
        f.write("\n".join(lines))


def compile_aidl():
    """Generates the Java of each AIDL interface; files that only declare a parcelable (android/)
    are read as imports, not compiled."""
    root = os.path.join("src", "main", "aidl")
    for path in sorted(glob.glob(os.path.join(root, "**", "*.aidl"), recursive=True)):
        with open(path, encoding="utf-8") as f:
            if re.search(r"^\s*(oneway\s+)?interface\s", f.read(), re.M):
                run = subprocess.run(["aidl", "--lang=java", "-I" + root, "-o", GEN, path])
                if run.returncode:
                    sys.exit(run.returncode)


def manifest_package(path):
    with open(path, encoding="utf-8") as f:
        return re.search(r"package=\"([^\"]+)\"", f.read()).group(1)


def main():
    framework = sys.argv[1]
    libs = unpack_aars()
    manifest = os.path.abspath(os.path.join("src", "main", "AndroidManifest.xml"))
    apk = os.path.abspath(os.path.join(TARGET, "resources.apk"))
    res_dirs = [d for d in [os.path.join("src", "main", "res")] + [os.path.join(l, "res") for l in libs]
                if os.path.isdir(d)]
    os.makedirs(GEN, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-I", framework, "-I", lstar_apk(framework), "-J", GEN, "-F", apk,
           "--output-text-symbols", TARGET]
    for res in res_dirs + [forward_ids(res_dirs)]:
        cmd += ["-S", res]
    if os.path.isdir(os.path.join("src", "main", "assets")):
        cmd += ["-A", os.path.join("src", "main", "assets")]
    aapt(cmd)
    compile_aidl()
    symbols = read_symbols(os.path.join(TARGET, "R.txt"))
    app = manifest_package(manifest)
    by_package = {}
    for lib in libs:
        rtxt = os.path.join(lib, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt):
            package = manifest_package(os.path.join(lib, "AndroidManifest.xml"))
            with open(rtxt) as f:
                by_package.setdefault(package, set()).update(
                    tuple(l.split(" ", 3)[1:3]) for l in f if l.strip())
    for package, names in by_package.items():
        if package != app:
            write_r(package, names, symbols)
    config = os.path.join(TARGET, "classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\n" % (manifest, apk))


if __name__ == "__main__":
    main()
