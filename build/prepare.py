#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): makes the Android parts that Maven can't.

- unpacks each AAR that copy-dependencies put under <target>/aar: its classes.jar and libs/*.jar
  go onto the main class path (main scope) or beside the test classes (test-only AARs, added to
  surefire's class path so that its scan of the test classes does not load them);
- merges the AARs' manifest components into the app's manifest (<target>/AndroidManifest.xml);
- runs Debian's aapt on the app's and the AARs' resources: R.java under
  <target>/generated-sources/r and the resources apk <target>/resources.ap_;
- writes com/android/tools/test_config.properties, by which Robolectric finds the app.
"""
import os
import re
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
NAME = "{%s}name" % ANDROID

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ET.register_namespace("android", ANDROID)
ET.register_namespace("tools", TOOLS)


def aars(folder):
    path = os.path.join(target, "aar", folder)
    return sorted(f for f in os.listdir(path) if f.endswith(".aar")) if os.path.isdir(path) else []


def unpack(aar, folder, classes_dir):
    """Unpacks one AAR under <target>/aar/x and its jars into classes_dir; returns the folder."""
    out = os.path.join(target, "aar", "x", aar[:-4])
    source = os.path.join(target, "aar", folder, aar)
    if not os.path.isdir(out):
        with zipfile.ZipFile(source) as z:
            z.extractall(out)
        for dirpath, _, files in os.walk(os.path.join(out, "res")):
            for f in files:
                if f.endswith(".xml") and os.path.basename(dirpath).startswith("values"):
                    p = os.path.join(dirpath, f)
                    with open(p, encoding="utf-8") as h:
                        text = h.read()
                    fixed = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    if fixed != text:
                        with open(p, "w", encoding="utf-8") as h:
                            h.write(fixed)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    os.makedirs(classes_dir, exist_ok=True)
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith(".class") and not os.path.exists(os.path.join(classes_dir, entry)):
                        z.extract(entry, classes_dir)
    return out


def merge_manifest(app_manifest, libraries, package):
    tree = ET.parse(app_manifest)
    app = tree.getroot().find("application")
    known = {(c.tag, c.get(NAME)): c for c in app}
    for lib in libraries:
        path = os.path.join(lib, "AndroidManifest.xml")
        if not os.path.isfile(path):
            continue
        with open(path, encoding="utf-8") as h:
            text = h.read().replace("${applicationId}", package)
        lib_app = ET.fromstring(text).find("application")
        if lib_app is None:
            continue
        for comp in lib_app:
            key = (comp.tag, comp.get(NAME))
            if key in known:
                have = {(c.tag, c.get(NAME)) for c in known[key]}
                known[key].extend(c for c in comp if (c.tag, c.get(NAME)) not in have)
            else:
                app.append(comp)
                known[key] = comp
    out = os.path.join(target, "AndroidManifest.xml")
    tree.write(out, encoding="utf-8", xml_declaration=True)
    return out


def main():
    manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
    package = ET.parse(manifest).getroot().get("package")
    main_aars = aars("main")
    libraries = [unpack(a, "main", os.path.join(target, "classes")) for a in main_aars]
    for a in aars("all"):
        if a not in main_aars:
            unpack(a, "all", os.path.join(target, "aar", "test-classes"))
    merged = merge_manifest(manifest, libraries, package)

    gen = os.path.join(target, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", merged, "-I", FRAMEWORK,
           "-J", gen, "-F", apk, "-S", os.path.join(root, "src", "main", "res")]
    extra = []
    for lib in libraries:
        res = os.path.join(lib, "res")
        if os.path.isdir(res) and os.listdir(res):
            cmd += ["-S", res]
        lib_package = ET.parse(os.path.join(lib, "AndroidManifest.xml")).getroot().get("package")
        if lib_package and lib_package not in extra:
            extra.append(lib_package)
    assets = os.path.join(root, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    if extra:
        cmd += ["--extra-packages", ":".join(extra)]
    subprocess.run(cmd, check=True)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as h:
        h.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                % (apk, merged, package))


main()
