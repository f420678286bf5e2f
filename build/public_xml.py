#!/usr/bin/env python3
"""Pins every resource that res/ defines to the id that com/tencent/q1/R.java gives it.

Writes public.xml (and the declaration of every id R.java names) into the given values folder,
so that aapt packages the resources under R.java's ids and no second R is needed.
Usage: public_xml.py R.java res/ out/values
"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res, out = sys.argv[1:4]
ids, cls = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        cls = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
    if m and cls != "styleable" and m.group(2).startswith("0x7f"):
        ids[(cls, m.group(1))] = m.group(2)

VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
               "attr": "attr", "string-array": "array", "integer-array": "array", "array": "array"}
defined = set()
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        if kind != "values":
            defined.add((kind, name.split(".")[0]))
            continue
        for el in ET.parse(path).getroot():
            kind2 = el.get("type") if el.tag == "item" else VALUE_TYPES.get(el.tag)
            if kind2:
                defined.add((kind2, el.get("name")))
            if el.tag == "declare-styleable":
                defined.update(("attr", a.get("name")) for a in el if ":" not in a.get("name"))

lines = []
for kind, name in sorted(defined):
    key = (kind, name.replace(".", "_"))
    if key not in ids:
        sys.exit("%s/%s is defined in res/ but not in R.java" % (kind, name))
    lines.append('  <public type="%s" name="%s" id="%s"/>' % (kind, name, ids[key]))
for (kind, name), value in sorted(ids.items()):
    if kind == "id":
        if (kind, name) not in defined:
            lines.append('  <item type="id" name="%s"/>' % name)
        lines.append('  <public type="id" name="%s" id="%s"/>' % (name, value))
with open(os.path.join(out, "public.xml"), "w", encoding="utf-8") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(lines))
