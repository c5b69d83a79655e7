#!/usr/bin/env python3
"""Writes the placeholder art: one small solid-colour PNG for each drawable name that the code
uses (rewriting the PNGs it wrote before; other drawable files are left alone). The colour follows
the name, so that on/off, pressed/normal and different things differ, and stays light enough for
dark text on top (or dark where the code writes white text on it).
Run from the project's root: python3 tools/placeholders.py"""
import os, re, struct, subprocess, zlib, hashlib

RES = "src/main/res/drawable"

def png(path, rgb, size=24):
    raw = b"".join(b"\0" + bytes(rgb) * size for _ in range(size))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

# Czech colour words in the art's names
WORDS = [(r"cervena|cerveny", (229, 57, 53)), (r"modra|modry", (30, 136, 229)), (r"zelena|zeleny", (67, 160, 71)),
         (r"zluta|zluty", (253, 216, 53)), (r"bila|bily|white", (224, 224, 224)), (r"seda|sedy", (176, 176, 176)),
         (r"hot|topi\d|topit|heating$", (244, 81, 30)), (r"cold|chladi\d|chladit|cooling$", (3, 169, 244))]

# art that the code puts white text on (its partner state gets black text, so it stays light)
DARK = {"vyber_periody_off": (69, 90, 100), "vyber_periody_on": (165, 214, 167), "tlacitko_horni": (69, 90, 100),
        "kolecko_tlacitka_horni": (69, 90, 100), "kolecko_tlacitka_leva": (69, 90, 100),
        "kolecko_tlacitka_prava": (69, 90, 100), "kolecko_tlacitka_spodni": (69, 90, 100)}

def colour(name):
    """Light enough for the theme's dark text (dark where the code writes white text on it);
    on/pressed/selected green, off/disabled grey; Czech colour words give their colour."""
    n = name.lower()
    if re.search(r"_(heating|cooling)$", n):
        return (244, 81, 30) if n.endswith("heating") else (3, 169, 244)
    if n in DARK:
        return DARK[n]
    if n.startswith("blue_"):
        return {"blue_solid_button": (13, 71, 161), "blue_border_button": (100, 181, 246)}.get(n, (30, 136, 229))
    if re.search(r"(_on|on_|active|pressed|press|selected|_sel|checked|nabito)($|_)", n):
        return (102, 187, 106)    # green: on / pressed / selected
    if re.search(r"(_off|off_|inactive|disabled|vybito)(\d*)($|_)", n):
        return (150, 150, 150)    # grey: off / disabled
    for word, rgb in WORDS:
        if re.search(r"(^|_)(%s)($|_)" % word, n):
            return rgb
    h = hashlib.md5(name.encode()).digest()
    return (120 + h[0] % 110, 120 + h[1] % 110, 120 + h[2] % 110)  # a mid to light tint per name

def main():
    os.makedirs(RES, exist_ok=True)
    src = subprocess.run(["grep", "-rhoE", r"\bR\.drawable\.[A-Za-z0-9_]+", "src/main/java"],
                         capture_output=True, text=True).stdout.split()
    src += re.findall(r'type="drawable" name="(\w+)"', open("src/main/res/values/public.xml").read())
    src = [s if s.startswith("R.") else "R.drawable." + s for s in src]
    other = {os.path.splitext(f)[0] for d in os.listdir("src/main/res") if d.startswith("drawable")
             for f in os.listdir(os.path.join("src/main/res", d)) if not f.endswith(".png")}
    for name in sorted({s.split(".")[2] for s in src} - other):
        png(os.path.join(RES, name + ".png"), colour(name))

if __name__ == "__main__":
    main()
