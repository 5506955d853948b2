#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (exec-maven-plugin).

1. Gathers the sources of src/main/java that are in the build (all but the pom's build.excludes)
   into target/generated-sources/app.
2. Unpacks each AAR of target/aars: classes into target/classes (test-only AARs into
   target/test-classes), res/ into target/aar-res/<name>/ rewritten for Debian's aapt v1.
3. Runs aapt over the app's and the libraries' resources: R.java for every package into
   target/generated-sources/r, the compiled resources into target/resources.ap_.
4. Generates the view bindings of res/layout, as Android's viewBinding does.
5. Writes Robolectric's test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
SRC = os.path.join(BASE, "src", "main", "java")
RES = os.path.join(BASE, "src", "main", "res")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
GEN_APP = os.path.join(TARGET, "generated-sources", "app")
GEN_R = os.path.join(TARGET, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.belmevex.heykorea"
TEST_AARS = {"monitor"}
ANDROID = "{http://schemas.android.com/apk/res/android}"


def gather_sources(excludes):
    shutil.rmtree(GEN_APP, ignore_errors=True)
    for root, _, files in os.walk(SRC):
        for name in files:
            path = os.path.join(root, name)
            rel = os.path.relpath(path, SRC)
            if any(rel == e or (e.endswith("/") and rel.startswith(e)) for e in excludes):
                continue
            dest = os.path.join(GEN_APP, rel)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            os.symlink(path, dest)


def rewrite_res(folder):
    for root, _, files in os.walk(folder):
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(root, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                         lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), new)
            if os.path.basename(root).startswith("layout"):
                new = new.replace('="@id/', '="@+id/')
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


def unpack_aars():
    """Returns [(res folder, manifest package)] of every AAR that has resources."""
    libs = []
    aars = os.path.join(TARGET, "aars")
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith(".aar"):
            continue
        lib = name[:-4]
        out = os.path.join(TARGET, "aar-res", lib)
        classes = os.path.join(TARGET, "test-classes" if lib in TEST_AARS else "classes")
        marker = os.path.join(out, ".unpacked")
        with zipfile.ZipFile(os.path.join(aars, name)) as aar:
            if not os.path.exists(marker):
                shutil.rmtree(out, ignore_errors=True)
                os.makedirs(out)
                for entry in aar.namelist():
                    if entry.startswith("res/") or entry == "AndroidManifest.xml":
                        aar.extract(entry, out)
                    elif entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                        jar = os.path.join(out, os.path.basename(entry))
                        with open(jar, "wb") as f:
                            f.write(aar.read(entry))
                rewrite_res(os.path.join(out, "res"))
                open(marker, "w").close()
        for jar in os.listdir(out):
            if jar.endswith(".jar"):
                with zipfile.ZipFile(os.path.join(out, jar)) as z:
                    z.extractall(classes)
        manifest = ET.parse(os.path.join(out, "AndroidManifest.xml")).getroot()
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            libs.append((res, manifest.get("package")))
    return libs


def run_aapt(libs):
    shutil.rmtree(GEN_R, ignore_errors=True)
    os.makedirs(GEN_R)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-S", RES]
    for res, _ in libs:
        cmd += ["-S", res]
    cmd += ["-A", os.path.join(BASE, "src", "main", "assets")]
    cmd += ["-I", FRAMEWORK, "-J", GEN_R, "-F", os.path.join(TARGET, "resources.ap_")]
    packages = sorted({p for _, p in libs if p and p != PACKAGE})
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    subprocess.run(cmd, check=True)
    # The libraries' R classes are compiled here and left out of the source roots: Kotlin resolves
    # the libraries' nested classes wrongly when their packages also stand in source form.
    lib_r = [os.path.join(root, f) for root, _, files in os.walk(GEN_R) for f in files
             if f == "R.java" and os.path.relpath(root, GEN_R) != os.path.join(*PACKAGE.split("."))]
    if lib_r:
        subprocess.run(["javac", "-nowarn", "--release", "8", "-d", os.path.join(TARGET, "classes")] + lib_r, check=True)
        for path in lib_r:
            os.remove(path)


def camel(name, upper):
    parts = [p for p in re.split(r"_+", name) if p]
    text = "".join(p[0].upper() + p[1:] for p in parts)
    return text if upper else text[0].lower() + text[1:]


WIDGET_PACKAGES = {"View": "android.view.", "ViewGroup": "android.view.", "ViewStub": "android.view.",
                   "SurfaceView": "android.view.", "TextureView": "android.view.", "WebView": "android.webkit."}


def view_type(tag):
    if "." in tag:
        return tag
    return WIDGET_PACKAGES.get(tag, "android.widget.") + tag


def generate_bindings():
    layouts = os.path.join(RES, "layout")
    out = os.path.join(GEN_R, *PACKAGE.split("."), "databinding")
    os.makedirs(out, exist_ok=True)
    for file in sorted(os.listdir(layouts)) if os.path.isdir(layouts) else []:
        if not file.endswith(".xml"):
            continue
        layout = file[:-4]
        root = ET.parse(os.path.join(layouts, file)).getroot()
        cls = camel(layout, True) + "Binding"
        fields = []
        for el in root.iter():
            vid = el.get(ANDROID + "id")
            if not vid or "id/" not in vid or vid.startswith("@android:"):
                continue
            rid = vid.split("/", 1)[1]
            if el.tag == "include":
                inc = el.get("layout").split("/", 1)[1]
                fields.append((camel(inc, True) + "Binding", camel(rid, False), rid, True))
            else:
                tag = el.get("class") if el.tag == "view" else el.tag
                fields.append((view_type(tag), camel(rid, False), rid, False))
        root_type = view_type(root.tag) if root.tag != "merge" else "android.view.View"
        lines = [f"package {PACKAGE}.databinding;", "",
                 "// Generated by build/prepare.py from res/layout/" + file + "; do not edit.", "",
                 f"public final class {cls} {{",
                 f"  private final {root_type} rootView;"]
        lines += [f"  public final {t} {n};" for t, n, _, _ in fields]
        params = ", ".join([f"{root_type} rootView"] + [f"{t} {n}" for t, n, _, _ in fields])
        lines += [f"  private {cls}({params}) {{", "    this.rootView = rootView;"]
        lines += [f"    this.{n} = {n};" for _, n, _, _ in fields]
        lines += ["  }", "",
                  f"  public {root_type} getRoot() {{ return rootView; }}", "",
                  f"  public static {cls} inflate(android.view.LayoutInflater inflater) {{",
                  "    return inflate(inflater, null, false);", "  }", "",
                  f"  public static {cls} inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {{",
                  f"    android.view.View root = inflater.inflate({PACKAGE}.R.layout.{layout}, parent, false);",
                  "    if (attachToParent) parent.addView(root);",
                  "    return bind(root);", "  }", "",
                  f"  public static {cls} bind(android.view.View rootView) {{"]
        args = []
        for t, n, rid, inc in fields:
            lines.append(f"    android.view.View view_{n} = rootView.getId() == {PACKAGE}.R.id.{rid} ? rootView : rootView.findViewById({PACKAGE}.R.id.{rid});")
            lines.append(f"    if (view_{n} == null) throw new NullPointerException(\"Missing required view with ID: {rid}\");")
            args.append(f"{t}.bind(view_{n})" if inc else f"({t}) view_{n}")
        lines.append(f"    return new {cls}(" + ", ".join([f"({root_type}) rootView"] + args) + ");")
        lines += ["  }", "}", ""]
        with open(os.path.join(out, cls + ".java"), "w", encoding="utf-8") as f:
            f.write("\n".join(lines))


def write_test_config():
    folder = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={MANIFEST}\n")
        f.write(f"android_resource_apk={os.path.join(TARGET, 'resources.ap_')}\n")
        f.write(f"android_merged_assets={os.path.join(BASE, 'src', 'main', 'assets')}\n")
        f.write(f"android_custom_package={PACKAGE}\n")


def main():
    excludes = [e.strip() for e in (sys.argv[1] if len(sys.argv) > 1 else "").split() if e.strip()]
    # Kotlin compiles every source again each build; a class of a deleted source must not linger.
    shutil.rmtree(os.path.join(TARGET, "kotlin-classes"), ignore_errors=True)
    gather_sources(excludes)
    libs = unpack_aars()
    run_aapt(libs)
    generate_bindings()
    write_test_config()


if __name__ == "__main__":
    main()
