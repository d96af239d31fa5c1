#!/usr/bin/env python3
"""The build's resource step, run by Maven in generate-sources.

Usage: resources.py BASEDIR COMPILED_PARTS
- links the files of the compiled parts of src/main/java (':'-joined folders or files) under
  target/src-main;
- unzips each AAR of target/aars.txt: its classes.jar (with META-INF) into target/classes, its res
  into a copy rewritten for Debian's aapt v1;
- runs aapt against framework-res.apk: target/countryradios.ap_ and an R class for the app's and
  each library's package (not the three R classes that src/main/java holds), with the
  ColorStateListItem_android_lStar index that androidx.core reads;
- writes com/android/tools/test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.tordato.countryradios'
# Packages whose R comes from the app's own resources.
OWN_PACKAGES = ['com.garlano.itunerlib', 'com.garlano.coreprovider']
# R classes committed in src/main/java: aapt's own for these are not compiled.
COMMITTED_R = ['com/tordato/countryradios/R.java', 'androidx/recyclerview/R.java',
               'androidx/lifecycle/runtime/R.java']
L_STAR = 0x0101064c


def link_sources(base, target, parts):
    out = os.path.join(target, 'src-main')
    shutil.rmtree(out, ignore_errors=True)
    for part in filter(None, (part.strip() for part in parts.split(':'))):
        src = os.path.join(base, 'src/main/java', part)
        if not os.path.exists(src):
            sys.exit('compiled part not found: ' + part)
        # File by file: the Kotlin compiler does not follow a linked folder.
        files = [src] if os.path.isfile(src) else \
            [os.path.join(d, n) for d, _, names in os.walk(src) for n in names]
        for path in files:
            dst = os.path.join(out, os.path.relpath(path, os.path.join(base, 'src/main/java')))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            os.symlink(path, dst)


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)

    def styleable(m):
        seen, lines = set(), []
        for line in m.group(0).split('\n'):
            a = re.match(r'\s*<attr name="([^"]+)"\s*/>\s*$', line)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
            if 'name="android:' in line:
                line = re.sub(r'\s+format="[^"]*"', '', line)
            lines.append(line)
        return '\n'.join(lines)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)


def rewrite_res(res):
    for folder, _, files in os.walk(res):
        values = os.path.basename(folder).startswith('values')
        for name in files:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(folder, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            if values:
                new = rewrite_values(text)
            else:
                new = re.sub(r'"@id/', '"@+id/', text)
            new = re.sub(r'\s+android:lStar="[^"]*"', '', new)
            if new != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(new)


def unpack_aars(target):
    classes = os.path.join(target, 'classes')
    os.makedirs(classes, exist_ok=True)
    with open(os.path.join(target, 'aars.txt')) as f:
        aars = [p for p in f.read().strip().split(os.pathsep) if p]
    res_dirs, packages = [], []
    for aar in aars:
        name = os.path.basename(aar)[:-len('.aar')]
        out = os.path.join(target, 'aars', name)
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jar = os.path.join(out, 'classes.jar')
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            rewrite_res(res)
            res_dirs.append(res)
        with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    return res_dirs, packages


VALUE_TAGS = re.compile(r'<(string|color|dimen|bool|integer|style|plurals|fraction|drawable|attr'
                        r'|string-array|integer-array|array)\s+name="(?!android:)([^"]+)"'
                        r'|<item\s+(?:type="(\w+)"\s+name="([^"]+)"|name="([^"]+)"\s+type="(\w+)")')


def pin_types(res_dirs, committed_r, pins_dir):
    """aapt v1 aborts unless attr is the first type it fills; the committed R classes put attr at
    0x04, so every type that public.xml does not pin gets a free number after it, through a pin of
    one of its resources."""
    with open(res_dirs[0] + '/values/public.xml', encoding='utf-8') as f:
        pinned = {t: int(i[4:6], 16) for t, i in re.findall(r'type="(\w+)"[^>]*id="(0x\w+)"', f.read())}
    found = {}
    for res in res_dirs:
        for folder in sorted(os.listdir(res)):
            kind = folder.split('-')[0]
            files = sorted(os.listdir(os.path.join(res, folder)))
            if not files:
                continue
            if kind != 'values':
                found.setdefault(kind, files[0].split('.')[0])
                continue
            for name in files:
                with open(os.path.join(res, folder, name), encoding='utf-8') as f:
                    for m in VALUE_TAGS.finditer(f.read()):
                        tag, value = (m.group(1), m.group(2)) if m.group(1) else \
                            (m.group(3), m.group(4)) if m.group(3) else (m.group(6), m.group(5))
                        kind = 'array' if tag.endswith('array') else tag
                        found.setdefault(kind, value)
    committed = dict(pinned)
    with open(committed_r, encoding='utf-8') as f:
        for kind, value in re.findall(r'class (\w+) \{\s*public static int \w+ = (\d+);', f.read()):
            committed.setdefault(kind, int(value) >> 16 & 0xff)
    free = (n for n in range(5, 0x100) if n not in committed.values())
    os.makedirs(os.path.join(pins_dir, 'values'), exist_ok=True)
    with open(os.path.join(pins_dir, 'values', 'type_pins.xml'), 'w', encoding='utf-8') as f:
        f.write('<resources>\n')
        for kind in sorted(set(found) - set(pinned)):
            number = committed.get(kind) or next(free)
            f.write('    <public type="%s" name="%s" id="0x7f%02x0000" />\n' % (kind, found[kind], number))
        f.write('</resources>\n')


def add_l_star(path):
    """Puts android:lStar into ColorStateListItem as aapt2 would, shifting the later indices."""
    with open(path, encoding='utf-8') as f:
        text = f.read()
    m = re.search(r'(public static final int\[\] ColorStateListItem = \{)([^}]*)(\};)', text)
    if not m or hex(L_STAR) in m.group(2).lower():
        return
    ids = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    pos = sum(1 for v in ids if v < L_STAR)
    ids.insert(pos, L_STAR)
    text = text[:m.start(2)] + '\n            ' + ', '.join('0x%08x' % v for v in ids) + '\n        ' + text[m.end(2):]

    def shift(fm):
        index = int(fm.group(2))
        return fm.group(1) + str(index + 1 if index >= pos else index)
    text = re.sub(r'(public static final int ColorStateListItem_\w+\s*=\s*)(\d+)', shift, text)
    text = text.replace('public static final int ColorStateListItem_android_alpha',
                        'public static final int ColorStateListItem_android_lStar = %d;\n'
                        '        public static final int ColorStateListItem_android_alpha' % pos, 1)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def main():
    base, parts = sys.argv[1], sys.argv[2]
    target = os.path.join(base, 'target')
    link_sources(base, target, parts)
    res_dirs, packages = unpack_aars(target)
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
    apk = os.path.join(target, 'countryradios.ap_')
    pins = os.path.join(target, 'type-pins')
    pin_types([os.path.join(base, 'src/main/res')] + res_dirs,
              os.path.join(base, 'src/main/java', COMMITTED_R[0]), pins)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-S', os.path.join(base, 'src/main/res')]
    for res in res_dirs + [pins]:
        cmd += ['-S', res]
    extra = sorted(set(packages + OWN_PACKAGES) - {APP_PACKAGE})
    cmd += ['-J', gen, '--extra-packages', ':'.join(extra), '-F', apk]
    subprocess.run(cmd, check=True)
    for committed in COMMITTED_R:
        os.remove(os.path.join(gen, committed))
    for folder, _, files in os.walk(gen):
        for name in files:
            add_l_star(os.path.join(folder, name))
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_custom_package=%s\nandroid_merged_manifest=%s\n'
                % (apk, APP_PACKAGE, manifest))


if __name__ == '__main__':
    main()
