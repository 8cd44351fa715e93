#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): prepare.py <basedir> <builddir>

1. Unpacks the AARs that maven-dependency-plugin copied to <builddir>/aar-files: each into
   <builddir>/aars/<name>, its classes.jar and libs/*.jar into <builddir>/classes; rewrites the
   few AAR resource forms that Debian's aapt (v1) rejects.
2. Copies src/main/java minus the files named in build-excludes.txt to <builddir>/src-main.
3. Runs aapt over src/main/res and every AAR's res: R.java for the app package and its extra
   packages (final ids), the resource apk Robolectric reads, and an R class for each AAR package
   holding that AAR's own symbols with the final ids.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP_PACKAGE = "org.britevel.android"
EXTRA_PACKAGES = ["com.galbedex.tower.basekit", "com.galbedex.userlib", "com.raltatix.android.client"]
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"

# (regex, replacement) over the AARs' res/values*/*.xml: forms aapt v1 does not read
REWRITES = [
    (re.compile(r"<id name="), '<item type="id" name='),
    (re.compile(r'(<attr name="android:[^"]+")\s+format="[^"]*"'), r"\1"),
    (re.compile(r'<attr format="[^"]*" (name="android:)'), r"<attr \1"),
    (re.compile(r'"@id/'), '"@+id/'),
    (re.compile(r"<dimen name=\"([^\"]+)\">(\d+)%</dimen>"), r'<item name="\1" type="dimen" format="fraction">\2%</item>'),
    (re.compile(r"android:lStar"), "lStar"),
]
NEW_RES_DIR = re.compile(r"-v(3[0-9])(\b|-)")


def all_classes_present(out, aars, classes):
    """False when a class of an unpacked AAR is gone from classes (javac drops the outputs of a
    deleted stand-in of the same name), so the AARs are unpacked again."""
    for f in aars:
        j = os.path.join(out, f[:-4], "classes.jar")
        if os.path.isfile(j):
            with zipfile.ZipFile(j) as z:
                if any(n.endswith(".class") and not os.path.isfile(os.path.join(classes, n)) for n in z.namelist()):
                    return False
    return True


def unpack_aars(build):
    src = os.path.join(build, "aar-files")
    out = os.path.join(build, "aars")
    classes = os.path.join(build, "classes")
    aars = sorted(f for f in os.listdir(src) if f.endswith(".aar")) if os.path.isdir(src) else []
    stamp = os.path.join(out, ".stamp")
    key = "\n".join(f"{f} {os.path.getsize(os.path.join(src, f))}" for f in aars)
    if os.path.isfile(stamp) and open(stamp).read() == key and os.path.isdir(classes) and all_classes_present(out, aars, classes):
        return [os.path.join(out, f[:-4]) for f in aars]
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    dirs = []
    for f in aars:
        d = os.path.join(out, f[:-4])
        dirs.append(d)
        with zipfile.ZipFile(os.path.join(src, f)) as z:
            z.extractall(d)
        jars = [os.path.join(d, "classes.jar")]
        libs = os.path.join(d, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for j in jars:
            if os.path.isfile(j):
                with zipfile.ZipFile(j) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
        res = os.path.join(d, "res")
        if os.path.isdir(res):
            for sub in os.listdir(res):
                if NEW_RES_DIR.search(sub):
                    shutil.rmtree(os.path.join(res, sub))
                else:
                    for x in os.listdir(os.path.join(res, sub)):
                        if not x.endswith(".xml"):
                            continue
                        p = os.path.join(res, sub, x)
                        text = open(p, encoding="utf-8").read()
                        for rx, rep in REWRITES:
                            text = rx.sub(rep, text)
                        open(p, "w", encoding="utf-8").write(text)
    open(stamp, "w").write(key)
    return dirs


def copy_sources(base, build):
    excluded = set()
    listing = os.path.join(base, "build-excludes.txt")
    if os.path.isfile(listing):
        for line in open(listing, encoding="utf-8"):
            line = line.split("#", 1)[0].strip()
            if line:
                excluded.add(line)
    src = os.path.join(base, "src", "main", "java")
    out = os.path.join(build, "src-main")
    shutil.rmtree(out, ignore_errors=True)
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if rel in excluded:
                continue
            os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(root, f), os.path.join(out, rel))


def read_symbols(path):
    """R.txt lines: '<javatype> <type> <name> <value>' -> {(type, name): (javatype, value)}."""
    table = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def manifest_package(path):
    m = re.search(r'package="([^"]+)"', open(path, encoding="utf-8").read())
    return m.group(1) if m else None


def write_aar_r(aar_dirs, symbols, gen):
    by_package = {}
    for d in aar_dirs:
        rtxt, man = os.path.join(d, "R.txt"), os.path.join(d, "AndroidManifest.xml")
        if not (os.path.isfile(rtxt) and os.path.isfile(man)):
            continue
        pkg = manifest_package(man)
        if pkg and pkg != APP_PACKAGE and pkg not in EXTRA_PACKAGES:
            by_package.setdefault(pkg, set()).update(read_symbols(rtxt).keys())
    for pkg, keys in by_package.items():
        types = {}
        for key in sorted(keys):
            if key in symbols:
                types.setdefault(key[0], []).append((key[1],) + symbols[key])
        lines = [f"package {pkg};", "", "public final class R {"]
        for t in sorted(types):
            lines.append(f"  public static final class {t} {{")
            for name, jtype, value in types[t]:
                if jtype == "int[]":
                    value = "new int[] " + value
                lines.append(f"    public static final {jtype} {name} = {value};")
            lines.append("  }")
        lines.append("}")
        path = os.path.join(gen, *pkg.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, "w", encoding="utf-8").write("\n".join(lines) + "\n")


def run_aapt(base, build, aar_dirs):
    gen = os.path.join(build, "generated-sources", "r")
    res_out = os.path.join(build, "res-out")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(res_out, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK_RES,
           "-J", gen, "--extra-packages", ":".join(EXTRA_PACKAGES),
           "--output-text-symbols", res_out, "-F", os.path.join(res_out, "resources.ap_")]
    for d in [os.path.join(base, "src", "main", "res")] + [os.path.join(a, "res") for a in aar_dirs]:
        if os.path.isdir(d):
            cmd += ["-S", d]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)
    write_aar_r(aar_dirs, read_symbols(os.path.join(res_out, "R.txt")), gen)
    return res_out


def write_test_config(base, build, res_out):
    d = os.path.join(build, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={os.path.join(base, 'src', 'main', 'AndroidManifest.xml')}\n")
        f.write(f"android_resource_apk={os.path.join(res_out, 'resources.ap_')}\n")
        f.write(f"android_custom_package={APP_PACKAGE}\n")


def main():
    base, build = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])
    aar_dirs = unpack_aars(build)
    copy_sources(base, build)
    write_test_config(base, build, run_aapt(base, build, aar_dirs))


if __name__ == "__main__":
    main()
