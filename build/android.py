#!/usr/bin/env python3
"""Run by maven-antrun at generate-sources, after dependency:copy-dependencies put the AARs in target/aar/{main,test}.
Unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs: target/test-classes), runs aapt v1
once over the app's and the AARs' res (R.java for the app and every library with resources, plus resources.ap_),
and writes Robolectric's com/android/tools/test_config.properties with a test manifest."""
import glob, io, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, 'target')
gen_r, res_dir = os.path.join(target, 'generated-sources', 'r'), os.path.join(target, 'aar-res')
classes, test_classes = os.path.join(target, 'classes'), os.path.join(target, 'test-classes')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')

def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        jar.extractall(dest, [n for n in jar.namelist() if not n.endswith('module-info.class')])

framework = '/usr/share/android-framework-res/framework-res.apk'
if not shutil.which('aapt') or not os.path.isfile(framework):
    sys.exit('android.py: needs Debian aapt and android-framework-res (apt-get install -y aapt android-framework-res)')
main_aars = {os.path.basename(p): p for p in glob.glob(os.path.join(target, 'aar', 'main', '*.aar'))}
test_aars = {os.path.basename(p): p for p in glob.glob(os.path.join(target, 'aar', 'test', '*.aar'))}
shutil.rmtree(res_dir, ignore_errors=True)
shutil.rmtree(gen_r, ignore_errors=True)
res_args, packages = [], []
for name, path in sorted({**test_aars, **main_aars}.items()):
    main = name in main_aars
    dest = classes if main else test_classes
    stamp = os.path.join(dest, '.aar', name)  # unpacked already (until mvn clean)
    with zipfile.ZipFile(path) as aar:
        if not os.path.exists(stamp):
            for n in aar.namelist():
                if n == 'classes.jar' or re.fullmatch(r'libs/[^/]+\.jar', n):
                    unpack_jar(aar.read(n), dest)
            os.makedirs(os.path.dirname(stamp), exist_ok=True)
            open(stamp, 'w').close()
        if not main:
            continue
        if 'R.txt' in aar.namelist() and aar.read('R.txt').strip():
            packages.append(re.search(rb'package="([^"]+)"', aar.read('AndroidManifest.xml')).group(1).decode())
        res = [n for n in aar.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not res:
            continue
        out = os.path.join(res_dir, name[:-4])
        aar.extractall(out, res)
        res_args += ['-S', os.path.join(out, 'res')]
# aapt v1 knows neither <id name="x"/> in values nor the API 31 attribute android:lStar.
for xml in glob.glob(os.path.join(res_dir, '*', 'res', 'values*', '*.xml')):
    text = open(xml, encoding='utf-8').read()
    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
    fixed = re.sub(r'[ \t]*<attr name="android:lStar"\s*/>\n?', '', fixed)
    if fixed != text:
        open(xml, 'w', encoding='utf-8').write(fixed)

# Robolectric reads the manifest compiled into resources.ap_, and AAR manifests are not merged: so aapt is given the
# app's manifest plus what ui-test-manifest would add (createComposeRule starts a plain ComponentActivity).
os.makedirs(gen_r)
apk, test_manifest = os.path.join(target, 'android', 'resources.ap_'), os.path.join(target, 'android', 'AndroidManifest.xml')
os.makedirs(os.path.dirname(apk), exist_ok=True)
open(test_manifest, 'w', encoding='utf-8').write(open(manifest, encoding='utf-8').read().replace('</application>',
    '    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>'))
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', test_manifest,
                '-S', os.path.join(base, 'src', 'main', 'res'), *res_args,
                '-I', framework, '-J', gen_r, '--extra-packages', ':'.join(packages), '-F', apk], check=True)
for r in glob.glob(os.path.join(gen_r, '**', 'R.java'), recursive=True):
    text = open(r, encoding='utf-8').read()
    if 'ColorStateListItem_lStar' in text and 'ColorStateListItem_android_lStar' not in text:
        text = re.sub(r'(\n(\s*)public static final int ColorStateListItem_lStar\s*=\s*(\w+);)',
                      r'\1\n\2public static final int ColorStateListItem_android_lStar=\3;', text)
        open(r, 'w', encoding='utf-8').write(text)

config = os.path.join(test_classes, 'com', 'android', 'tools', 'test_config.properties')
os.makedirs(os.path.dirname(config), exist_ok=True)
open(config, 'w', encoding='utf-8').write('android_merged_manifest=%s\nandroid_resource_apk=%s\n'
                                          'android_custom_package=com.calnevan.qingyuan\n' % (test_manifest, apk))
