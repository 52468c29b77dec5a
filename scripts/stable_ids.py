#!/usr/bin/env python3
"""Writes aapt2 --stable-ids lines from the numeric ids that app/res and app/res2 hold."""
import re, sys
KINDS = {"LayoutIds": "layout", "AnimResources": "anim", "ArrayResources": "array",
         "MenuResources": "menu", "SoundResources": "raw"}
ids = {}
for pkg in ("app/res2", "app/res"):  # res2 holds the resource names; res adds aliases
    for cls, kind in KINDS.items():
        try:
            text = open(f"src/main/java/{pkg}/{cls}.java", encoding="utf-8").read()
        except FileNotFoundError:
            continue
        for name, value in re.findall(r"\b(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d{6,})\s*;", text):
            if int(value, 0) not in ids.values():
                ids[f"{kind}/{name}"] = int(value, 0)
for key, value in sorted(ids.items()):
    print(f"com.calnonia.ismpbc:{key} = 0x{value:08x}")
