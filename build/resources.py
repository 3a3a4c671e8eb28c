#!/usr/bin/env python3
"""Android step of the Maven build (there is no Android Gradle plugin here); pom.xml runs it in
generate-sources with the target folder as its argument.

1. Unpacks the AARs that maven-dependency-plugin copied to target/aar/main and target/aar/test and
   puts their classes on the class path (target/classes, or target/test-classes for test-only ones).
2. Packages the app's manifest, res and assets with every main AAR's res into
   target/smart_healthcare.apk with Debian's aapt, against framework-res.apk. Robolectric reads that
   apk (src/test/resources/com/android/tools/test_config.properties). The NanumSquare fonts are
   copied from Debian's fonts-nanum / fonts-nanum-extra under the names R.font gives them.
3. Writes the libraries' R classes to target/generated-sources/r. The app's R is the first
   commit's R.java; the build fails when one of its ids differs from the apk's R.txt.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

TARGET = os.path.abspath(sys.argv[1])
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MAIN = os.path.join(ROOT, "src", "main")
PACKAGE = "com.dalbetia.smart_healthcare"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
FONTS = {
    "nanum_square_r": "NanumSquareR.ttf",
    "nanum_square_b": "NanumSquareB.ttf",
    "nanum_square_eb": "NanumSquareEB.ttf",
    "nanum_square_l": "NanumSquareL.ttf",
}
FONT_DIR = "/usr/share/fonts/truetype/nanum"
L_STAR = "0x01010647"  # android:lStar, newer than framework-res 29


def unpack(aar, classes):
    """Extracts the AAR once; copies classes.jar and libs/*.jar into classes."""
    out = os.path.join(TARGET, "aar-x", os.path.basename(aar)[:-4])
    if not os.path.exists(os.path.join(out, ".done")):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for values in glob.glob(os.path.join(out, "res", "values*", "*.xml")):
            text = open(values, encoding="utf-8").read()
            # aapt 1 reads only <item type="id">; the lStar attr is unknown to framework-res 29.
            fixed = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", fixed)
            if fixed != text:
                open(values, "w", encoding="utf-8").write(fixed)
        open(os.path.join(out, ".done"), "w").close()
    os.makedirs(classes, exist_ok=True)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes)
    return out


def manifest_package(folder):
    text = open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', text).group(1)


def add_l_star(r_java):
    """Puts android:lStar back into ColorStateListItem, where aapt left it out (see unpack)."""
    text = open(r_java, encoding="utf-8").read()
    m = re.search(r"(int\[\] ColorStateListItem\s*=\s*\{)([^}]*)\}", text)
    if not m or L_STAR in m.group(2):
        return
    ids = [i.strip() for i in m.group(2).split(",") if i.strip()]
    at = len([i for i in ids if int(i, 16) < int(L_STAR, 16)])
    ids.insert(at, L_STAR)
    text = text[:m.start(2)] + " " + ", ".join(ids) + " " + text[m.end(2):]

    def shift(f):
        index = int(f.group(2))
        return f.group(1) + str(index + 1 if index >= at else index) + ";"

    text = re.sub(r"(int ColorStateListItem_\w+\s*=\s*)(\d+);", shift, text)
    text = text.replace(
        "public static final int ColorStateListItem_android_alpha",
        f"public static final int ColorStateListItem_android_lStar = {at};\n"
        "        public static final int ColorStateListItem_android_alpha", 1)
    open(r_java, "w", encoding="utf-8").write(text)


def check_app_ids(r_txt):
    """Every id in the first commit's R.java must be the apk's id."""
    apk = {}
    for line in open(r_txt, encoding="utf-8"):
        parts = line.split()
        if len(parts) == 4 and parts[0] == "int":
            apk[(parts[1], parts[2])] = int(parts[3], 16)
    source = open(os.path.join(MAIN, "java", *PACKAGE.split("."), "R.java"), encoding="utf-8").read()
    wrong = []
    for kind, body in re.findall(r"class (\w+) \{(.*?)private", source, re.S):
        for name, value in re.findall(r"int (\w+) = (\d+);", body):
            if apk.get((kind, name)) != int(value):
                wrong.append(f"R.{kind}.{name}: R.java {int(value):#x}, apk {apk.get((kind, name))}")
    if wrong:
        sys.exit("resource ids differ from R.java:\n  " + "\n  ".join(wrong))


def main():
    main_aars = sorted(glob.glob(os.path.join(TARGET, "aar", "main", "*.aar")))
    names = {os.path.basename(a) for a in main_aars}
    folders = [unpack(a, os.path.join(TARGET, "classes")) for a in main_aars]
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar", "test", "*.aar"))):
        if os.path.basename(aar) not in names:
            unpack(aar, os.path.join(TARGET, "test-classes"))

    fonts = os.path.join(TARGET, "res-fonts", "font")
    os.makedirs(fonts, exist_ok=True)
    for name, file in FONTS.items():
        shutil.copyfile(os.path.join(FONT_DIR, file), os.path.join(fonts, name + ".ttf"))

    gen = os.path.join(TARGET, "generated-sources", "r")
    symbols = os.path.join(TARGET, "r-txt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(symbols, exist_ok=True)
    packages = sorted({manifest_package(f) for f in folders if os.path.isdir(os.path.join(f, "res"))})
    command = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
               "--max-res-version", "30", "-M", os.path.join(MAIN, "AndroidManifest.xml"),
               "-I", FRAMEWORK, "-S", os.path.join(MAIN, "res"), "-S", os.path.dirname(fonts)]
    for f in folders:
        if os.path.isdir(os.path.join(f, "res")):
            command += ["-S", os.path.join(f, "res")]
    command += ["-A", os.path.join(MAIN, "assets"), "-0", "", "-F",
                os.path.join(TARGET, "smart_healthcare.apk"), "-m", "-J", gen,
                "--extra-packages", ":".join(packages), "--output-text-symbols", symbols]
    subprocess.run(command, check=True)

    check_app_ids(os.path.join(symbols, "R.txt"))
    os.remove(os.path.join(gen, *PACKAGE.split("."), "R.java"))
    for r_java in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        add_l_star(r_java)


main()
