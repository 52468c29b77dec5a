#!/usr/bin/env python3
"""Registers in src/main/AndroidManifest.xml each concrete Activity, Service and BroadcastReceiver
that the build compiles (between the COMPONENTS markers), unless the manifest declares it outside them. Reads the classes from target/classes
(run after mvn compile)."""
import os, re, subprocess
os.chdir(os.path.join(os.path.dirname(__file__), ".."))
cp = "target/classes:" + open("target/cp.txt").read().strip()
own = set()
for root in ("src/main/java", "stubs"):
    for d, _, ns in os.walk(root):
        for n in ns:
            if n.endswith(".java"):
                name = os.path.relpath(os.path.join(d, n), root)[:-5].replace("/", ".")
                if os.path.exists("target/classes/" + name.replace(".", "/") + ".class"):
                    own.add(name)
info = {}
todo = set(own)
while todo:
    batch = sorted(todo)
    todo = set()
    out = subprocess.run(["javap", "-cp", cp] + batch, capture_output=True, text=True).stdout
    for m in re.finditer(r"^(?:public |protected |private )?((?:abstract |final |static )*)(class|interface) ([\w.$]+)(?:<[^{]*?>)?(?: extends ([\w.$]+))?", out, re.M):
        mods, kind, name, sup = m.groups()
        info[name] = ("abstract" in mods or kind == "interface", sup)
        if sup and sup not in info and sup not in batch:
            todo.add(sup)
    todo -= set(info)
BASES = {"android.app.Activity": "activity", "android.app.Service": "service",
         "android.content.BroadcastReceiver": "receiver", "android.content.ContentProvider": "provider"}
# The authorities the code builds its content uris from.
AUTHORITIES = {"com.calnonia.plugin.im.ImContentProvider": "@string/authorities_im",
               "app.account2.LoginInfoProvider": "@string/authorities_login",
               "com.calnonia.ismpbc.city.CityContentProvider": "com.calnonia.framework.zq.city"}
APPLICATION = "com.calnonia.ismpbc.application.GroupApplication"
def kind_of(name):
    seen = name
    while seen in info:
        sup = info[seen][1]
        if sup in BASES:
            return BASES[sup]
        seen = sup
    return None
m = open("src/main/AndroidManifest.xml").read()
# Components declared by hand outside the block (with intent filters) are left to that declaration.
outside = re.sub(r"<!-- COMPONENTS-BEGIN.*?<!-- COMPONENTS-END", "", m, flags=re.S)
lines = []
for name in sorted(own):
    if name not in info or info[name][0] or f'android:name="{name}"' in outside:
        continue
    k = kind_of(name)
    if k == "provider" and name in AUTHORITIES:
        lines.append(f'        <provider android:name="{name}" android:authorities="{AUTHORITIES[name]}" android:exported="false" />\n')
    elif k and k != "provider" and name != "com.calnonia.ismpbc.login.PreLogin":
        lines.append(f'        <{k} android:name="{name}" android:exported="false" />\n')
m = re.sub(r"(<!-- COMPONENTS-BEGIN[^\n]*\n)(.*?)(\s*<!-- COMPONENTS-END)", lambda x: x.group(1) + "".join(lines).rstrip("\n") + x.group(3), m, flags=re.S)
app_attr = f'android:name="{APPLICATION}"'
if APPLICATION in own and app_attr not in m:
    m = m.replace("<application\n", "<application\n        " + app_attr + "\n", 1)
elif APPLICATION not in own:
    m = m.replace("        " + app_attr + "\n", "")
open("src/main/AndroidManifest.xml", "w").write(m)
print(f"{len(lines)} components")
