#!/usr/bin/env python3
"""Writes the placeholder art: one small solid-colour PNG for each drawable name that the code
uses and res/ does not hold yet. The colour follows the name, so that on/off, pressed/normal and
different things differ. Run from the project's root: python3 tools/placeholders.py"""
import os, re, struct, subprocess, zlib, hashlib

RES = "src/main/res/drawable"

def png(path, rgb, size=24):
    raw = b"".join(b"\0" + bytes(rgb) * size for _ in range(size))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

def colour(name):
    n = name.lower()
    if re.search(r"(_on|on_|active|pressed|press|selected|_sel|checked)($|_)", n):
        return (46, 160, 67)      # green: on / pressed / selected
    if re.search(r"(_off|off_|inactive|disabled)($|_)", n):
        return (110, 110, 110)    # grey: off / disabled
    h = hashlib.md5(name.encode()).digest()
    return (40 + h[0] % 150, 40 + h[1] % 150, 40 + h[2] % 150)  # dark enough for white text

def main():
    os.makedirs(RES, exist_ok=True)
    src = subprocess.run(["grep", "-rhoE", r"\bR\.drawable\.[A-Za-z0-9_]+", "src/main/java"],
                         capture_output=True, text=True).stdout.split()
    src += re.findall(r'type="drawable" name="(\w+)"', open("src/main/res/values/public.xml").read())
    src = [s if s.startswith("R.") else "R.drawable." + s for s in src]
    have = {os.path.splitext(f)[0] for d in os.listdir("src/main/res") if d.startswith("drawable")
            for f in os.listdir(os.path.join("src/main/res", d))}
    for name in sorted({s.split(".")[2] for s in src} - have):
        png(os.path.join(RES, name + ".png"), colour(name))

if __name__ == "__main__":
    main()
