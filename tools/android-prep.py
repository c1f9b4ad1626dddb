#!/usr/bin/env python3
"""Android side of the Maven build, run in the initialize phase (pom.xml, exec-maven-plugin).

1. Copies src/main/java, less the files listed in build-excluded.txt, and the stand-ins' sources under stubs/
   to target/app-src (the compiled sources).
2. Unpacks every AAR that maven-dependency-plugin copied to target/aars: the classes of its classes.jar
   (and libs/*.jar) go to target/classes (main) or target/test-classes (test), its res/ to target/android/res.
3. Mends what Debian's aapt (framework API 29) cannot read in the libraries' resources.
4. Runs aapt: R.java for the app and for every library package with resources, and the resource apk.
5. Writes com/android/tools/test_config.properties for Robolectric.
usage: android-prep.py ANDROID_ALL_JAR
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
LSTAR = '0x01010647'  # android.R.attr.lStar (API 31), unknown to the API 29 framework aapt links against
T = 'target'
RES = f'{T}/android/res'


def log(msg):
    print(f'[android-prep] {msg}', flush=True)


def fresh(path):
    shutil.rmtree(path, ignore_errors=True)
    os.makedirs(path)


def copy_sources():
    excluded = set()
    if os.path.exists('build-excluded.txt'):
        for line in open('build-excluded.txt', encoding='utf-8'):
            line = line.strip()
            if line and not line.startswith('#'):
                excluded.add(line)
    fresh(f'{T}/app-src')
    count = 0
    for top in ('src/main/java', 'stubs'):
        for dirpath, _, names in os.walk(top):
            for name in names:
                path = os.path.join(dirpath, name)
                if path in excluded or not name.endswith(('.kt', '.java')):
                    continue
                dest = os.path.join(f'{T}/app-src', os.path.relpath(path, top))
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copy2(path, dest)
                count += 1
    log(f'{count} source files built, {len(excluded)} listed in build-excluded.txt')


def unzip_classes(jar_bytes, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as jar:
        for entry in jar.infolist():
            if entry.is_dir() or entry.filename.endswith('module-info.class'):
                continue
            jar.extract(entry, dest)


def unpack_aars(folder, dest):
    libraries = []
    for aar in sorted(glob.glob(f'{folder}/*.aar')):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            for entry in names:
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    unzip_classes(z.read(entry), dest)
            package = None
            if 'AndroidManifest.xml' in names:
                m = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode('utf-8'))
                package = m.group(1) if m else None
            symbols = z.read('R.txt').decode('utf-8') if 'R.txt' in names else ''
            res = [e for e in names if e.startswith('res/') and not e.endswith('/')]
            if res:
                for entry in res:
                    z.extract(entry, f'{RES}/{name}')
            if package and symbols.strip():
                libraries.append((name, package, symbols, bool(res)))
    return libraries


def api_level(folder):
    m = re.search(r'-v(\d+)(?:-|$)', folder)
    return int(m.group(1)) if m else 0


def public_framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True, check=True).stdout
    return set(re.findall(r'spec resource 0x\w+ android:attr/(\w+): flags=0x40000000', out))


def fix_res(root, known):
    """Makes a res folder linkable by aapt 10 against the API 29 framework."""
    for folder in glob.glob(f'{root}/*'):
        if api_level(os.path.basename(folder)) > 29:
            shutil.rmtree(folder)
    macros = {}
    values = glob.glob(f'{root}/values*/*.xml')
    for path in values:
        text = open(path, encoding='utf-8').read()
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[m.group(1)] = m.group(2).strip()
    for path in glob.glob(f'{root}/*/*.xml'):
        text = open(path, encoding='utf-8').read()
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        unknown = lambda m: m.group(0) if m.group(1) in known else ''
        if '/values' in path:
            new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', new)
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
            new = re.sub(r'(<attr name="android:\w+")\s+format="[^"]*"', r'\1', new)
            new = re.sub(r'<attr format="[^"]*" (name="android:\w+")', r'<attr \1', new)
            new = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', unknown, new)
            new = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>', unknown, new)
            new = re.sub(r'\s*<item name="android:(\w+)"[^>]*/>', unknown, new)
        else:
            new = new.replace('="@id/', '="@+id/')
            new = re.sub(r'\s+android:(\w+)="[^"]*"', unknown, new)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


DECL = re.compile(r'public static (?:final )?int(\[\])? (\w+)\s*=\s*(\{[^}]*\}|[^;]*);')


def restore_lstar(path):
    """Puts android:lStar, dropped before aapt, back into the ColorStateListItem styleable (core reads its index)."""
    text = open(path, encoding='utf-8').read()
    m = re.search(r'public static (?:final )?int\[\] ColorStateListItem\s*=\s*\{([^}]*)\}', text)
    if not m or 'ColorStateListItem_android_lStar' in text:
        return
    ids = [i.strip() for i in m.group(1).split(',') if i.strip()]
    pos = sum(1 for i in ids if int(i, 16) < int(LSTAR, 16))
    ids.insert(pos, LSTAR)
    text = text[:m.start(1)] + ' ' + ', '.join(ids) + ' ' + text[m.end(1):]

    def shift(f):
        index = int(f.group(2))
        return f'{f.group(1)}{index + 1 if index >= pos else index};'
    text = re.sub(r'(public static (?:final )?int ColorStateListItem_\w+\s*=\s*)(\d+);', shift, text)
    text = text.replace('int[] ColorStateListItem', f'int ColorStateListItem_android_lStar = {pos};\n        public static int[] ColorStateListItem', 1)
    open(path, 'w', encoding='utf-8').write(text)


def cut_r(path, symbols):
    """Keeps in a library's R.java only the symbols its R.txt lists, as the Android build does."""
    keep = set()
    for line in symbols.splitlines():
        parts = line.split()
        if len(parts) >= 3:
            keep.add((parts[1], parts[2]))
    text = open(path, encoding='utf-8').read()
    out, pos = [], 0
    for cls in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', text, re.S):
        out.append(text[pos:cls.start(2)])
        body = [m.group(0).replace('static final', 'static') for m in DECL.finditer(cls.group(2))
                if (cls.group(1), m.group(2)) in keep]
        out.append('\n' + '\n'.join('        ' + b for b in body))
        pos = cls.end(2)
    out.append(text[pos:])
    open(path, 'w', encoding='utf-8').write(''.join(out))


def main():
    android_all = sys.argv[1]
    for d in (f'{T}/classes', f'{T}/test-classes', f'{T}/android', f'{T}/generated-sources/r'):
        fresh(d)
    copy_sources()
    libraries = unpack_aars(f'{T}/aars/main', f'{T}/classes')
    unpack_aars(f'{T}/aars/test', f'{T}/test-classes')
    known = public_framework_attrs()
    shutil.copytree('src/main/res', f'{RES}/_app')
    for folder in glob.glob(f'{RES}/*/res'):
        fix_res(folder, known)
    fix_res(f'{RES}/_app', known)
    shutil.copy('src/main/AndroidManifest.xml', f'{T}/android/AndroidManifest.xml')
    package = re.search(r'package="([^"]+)"', open('src/main/AndroidManifest.xml', encoding='utf-8').read()).group(1)
    res_dirs = [f'{RES}/_app'] + [f'{RES}/{name}/res' for name, _, _, has_res in libraries if has_res]
    extra = sorted({p for _, p, _, _ in libraries if p != package})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', f'{T}/android/AndroidManifest.xml',
           '-I', FRAMEWORK, '-J', f'{T}/generated-sources/r', '-F', f'{T}/android/resources.ap_']
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    cmd += ['--extra-packages', ':'.join(extra)]
    open(f'{T}/android/aapt-command.txt', 'w').write(' '.join(cmd) + '\n')
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode:
        sys.stderr.write(result.stderr)
        sys.exit('[android-prep] aapt failed')
    symbols = {}
    for _, p, s, _ in libraries:
        symbols[p] = symbols.get(p, '') + '\n' + s
    for p, s in symbols.items():
        if p != package:
            cut_r(f'{T}/generated-sources/r/{p.replace(".", "/")}/R.java', s)
    for path in glob.glob(f'{T}/generated-sources/r/**/R.java', recursive=True):
        restore_lstar(path)
    config = f'{T}/generated-test-resources/robolectric/com/android/tools'
    os.makedirs(config, exist_ok=True)
    with open(f'{config}/test_config.properties', 'w') as f:
        f.write(f'android_merged_manifest={os.path.abspath(T)}/android/AndroidManifest.xml\n')
        f.write(f'android_resource_apk={os.path.abspath(T)}/android/resources.ap_\n')
        f.write(f'android_custom_package={package}\n')
    log(f'aapt: app package {package}, {len(extra)} library packages, android-all {os.path.basename(android_all)}')


main()
