"""Writes each AAR's R class from its own R.txt symbols with the ids that aapt gave the app (argv: app R.txt,
folder of unpacked AARs, source folder)."""
import os, re, sys

app_txt, aar_dir, out = sys.argv[1:4]
ids = {}
for line in open(app_txt):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    ids[(typ, name)] = (kind, value)

packages = {}
for name in sorted(os.listdir(aar_dir)):
    r_txt = os.path.join(aar_dir, name, "R.txt")
    manifest = os.path.join(aar_dir, name, "AndroidManifest.xml")
    if not (os.path.exists(r_txt) and os.path.exists(manifest)):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    fields = packages.setdefault(package, {})
    for line in open(r_txt):
        parts = line.split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in ids:
            fields.setdefault(parts[1], {})[parts[2]] = ids[(parts[1], parts[2])]

for package, types in packages.items():
    path = os.path.join(out, *package.split("."))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, "R.java"), "w") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for typ, fields in sorted(types.items()):
            f.write(f"  public static final class {typ} {{\n")
            for name, (kind, value) in sorted(fields.items()):
                f.write(f"    public static final {kind} {name} = {value};\n")
            f.write("  }\n")
        f.write("}\n")
