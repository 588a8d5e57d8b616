#!/usr/bin/env python3
"""Writes the game's resource packs, src/main/resources/RP<part>.rp (a resource id is part * 1024 + entry).

Run from the repo root:  python3 tools/make_packs.py
Standard library only. All art is placeholder: plain fills, a few shapes and a tiny pixel font for labels.
Readable inputs: tools/packs/texts.txt (text table, id<TAB>text, \\n = line break) and
tools/packs/forbidden.txt (the 458 names the name entry refuses).

Pack layout (PackedResources.readHeader, big-endian): byte (bit 0: sizes are 4 bytes, else 2), ushort count,
count sizes, count flag bytes, int total length, then the entries' bytes in order.
Sprite animation data (Sprite2.readData, little-endian shorts): byte layers; per layer short 8*rects and the
rects (left, top, width, height); short groups; per group short parts, width, height; per part short cells,
width, height, offsetX, offsetY; per cell short x, y, rect, byte flipped, byte layer.
"""
import math
import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'tools', 'packs')
OUT = os.path.join(ROOT, 'src', 'main', 'resources')

# 3x5 pixel font: the character, then its 5 rows as octal digits (3 bits each, high bit = left column).
FONT = {g[0]: [int(c) for c in g[1:]] for g in (
    "A25755 B65656 C34443 D65556 E74647 F74644 G34553 H55755 I72227 J11152 K55655 L44447 M57755 "
    "N65555 O25552 P65644 Q25563 R65655 S34216 T72222 U55557 V55552 W55775 X55255 Y55222 Z71247 "
    "075557 126227 261247 361216 455711 574616 634757 771222 875757 975716 !22202 ?61202 -00700 "
    "#57575").split()}

CLEAR = (0, 0, 0, 0)
BLACK = (20, 20, 20)
PAPER = (242, 234, 212)
WOOD = (130, 90, 45)

def dark(c, f=0.6):
    return tuple(int(v * f) for v in c[:3])

def light(c, f=0.5):
    return tuple(int(v + (255 - v) * f) for v in c[:3])

class Img:
    """A paletted image; bg None = transparent."""

    def __init__(self, w, h, bg=None):
        self.w, self.h, self.pal = w, h, {}
        self.px = bytearray(w * h)
        self.ci(bg or CLEAR)

    def ci(self, c):
        c = tuple(c) + (255,) * (4 - len(c))
        if c not in self.pal:
            self.pal[c] = len(self.pal)
        return self.pal[c]

    def rect(self, x, y, w, h, c):
        i = self.ci(c)
        x0, x1 = max(x, 0), min(x + w, self.w)
        for yy in range(max(y, 0), min(y + h, self.h) if x1 > x0 else 0):
            self.px[yy * self.w + x0:yy * self.w + x1] = bytes([i]) * (x1 - x0)

    def box(self, x, y, w, h, c, edge=None, t=1):
        """A filled rectangle with a darker border t pixels wide (c None = border only)."""
        self.rect(x, y, w, h, edge or dark(c))
        self.rect(x + t, y + t, w - 2 * t, h - 2 * t, c or CLEAR)

    def shape(self, x, y, w, h, inside, c):
        """Sets the pixels of the w x h area at x, y for which inside(u, v) holds (u, v: 0..1 centres)."""
        i = self.ci(c)
        for j in range(h):
            for k in range(w):
                if inside((k + .5) / w, (j + .5) / h) and 0 <= x + k < self.w and 0 <= y + j < self.h:
                    self.px[(y + j) * self.w + x + k] = i

    def tri(self, x, y, w, h, d, c):
        """A triangle pointing u(p), d(own), l(eft) or r(ight)."""
        f = {'u': lambda u, v: abs(u - .5) * 2 <= v, 'd': lambda u, v: abs(u - .5) * 2 <= 1 - v,
             'l': lambda u, v: abs(v - .5) * 2 <= u, 'r': lambda u, v: abs(v - .5) * 2 <= 1 - u}[d]
        self.shape(x, y, w, h, f, c)

    def disc(self, cx, cy, r, c):
        self.shape(int(cx - r), int(cy - r), int(2 * r), int(2 * r),
                   lambda u, v: (u - .5) ** 2 + (v - .5) ** 2 <= .25, c)

    def text(self, x, y, s, n, c):
        for ch in s:
            for row, bits in enumerate(FONT.get(ch, [0] * 5)):
                for col in range(3):
                    if bits >> (2 - col) & 1:
                        self.rect(x + col * n, y + row * n, n, n, c)
            x += 4 * n

    def ctext(self, cx, cy, s, n, c):
        """Text centred on cx, cy."""
        self.text(cx - (4 * len(s) - 1) * n // 2, cy - 5 * n // 2, s, n, c)

    def png(self):
        pal = sorted(self.pal, key=self.pal.get)
        assert len(pal) <= 256
        raw = b''.join(b'\0' + bytes(self.px[y * self.w:(y + 1) * self.w]) for y in range(self.h))
        chunks = [(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 3, 0, 0, 0)),
                  (b'PLTE', b''.join(bytes(c[:3]) for c in pal))]
        alpha = [c[3] for c in pal]
        if min(alpha) < 255:
            n = max(i for i, a in enumerate(alpha) if a < 255) + 1
            chunks.append((b'tRNS', bytes(alpha[:n])))
        chunks += [(b'IDAT', zlib.compress(raw, 9)), (b'IEND', b'')]
        return b'\x89PNG\r\n\x1a\n' + b''.join(
            struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
            for t, d in chunks)

def panel(w, h, c, edge=None, t=1):
    """A w x h image: a box of colour c (None = clear) with a border t pixels wide."""
    img = Img(w, h, c)
    img.box(0, 0, w, h, c, edge, t)
    return img

def anim(layers, groups):
    """layers: per image a list of rects (l, t, w, h); groups: (width, height, parts);
    part: (w, h, offsetX, offsetY, cells); cell: (x, y, rect, layer)."""
    out = bytearray([len(layers)])
    for rects in layers:
        out += struct.pack('<h', 8 * len(rects))
        for r in rects:
            out += struct.pack('<4h', *r)
    out += struct.pack('<h', len(groups))
    for gw, gh, parts in groups:
        out += struct.pack('<3h', len(parts), gw, gh)
        for w, h, ox, oy, cells in parts:
            out += struct.pack('<5h', len(cells), w, h, ox, oy)
            for x, y, r, layer in cells:
                out += struct.pack('<3hBb', x, y, r, 0, layer)
    return bytes(out)

def still(w, h, frames, layer=1):
    """A group of parts that each show one rect (by index) of one layer at 0, 0."""
    return (w, h, [(w, h, 0, 0, [(0, 0, r, layer)]) for r in frames])

def vlq(n):
    b = [n & 0x7F]
    while n > 0x7F:
        n >>= 7
        b.insert(0, 0x80 | (n & 0x7F))
    return bytes(b)

def midi(program, notes):
    """A format 0 Standard MIDI file, 96 ticks a beat at 120 bpm; notes: (key, ticks), key 0 = rest."""
    ev, wait = bytearray(b'\0\xff\x51\x03\x07\xa1\x20\0\xc0' + bytes([program])), 0
    for key, ticks in notes:
        if key:
            ev += vlq(wait) + bytes([0x90, key, 100]) + vlq(ticks) + bytes([0x80, key, 0])
            wait = 0
        else:
            wait += ticks
    ev += vlq(wait) + b'\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + bytes(ev)

def utf(s):
    """Java's DataOutputStream.writeUTF: 2-byte length, then modified UTF-8."""
    b, u = bytearray(), s.encode('utf-16-be')
    for k in range(0, len(u), 2):
        c = u[k] << 8 | u[k + 1]
        if 0 < c < 0x80:
            b.append(c)
        elif c < 0x800:
            b += bytes([0xC0 | c >> 6, 0x80 | c & 0x3F])
        else:
            b += bytes([0xE0 | c >> 12, 0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F])
    return struct.pack('>H', len(b)) + bytes(b)

def read_lines(name):
    with open(os.path.join(SRC, name), encoding='utf-8') as f:
        return [l.rstrip('\r\n') for l in f if l.strip() and not l.startswith('#')]

R = {}  # resource id -> (bytes, flag)

def put(rid, data, flag=0):
    assert rid not in R, rid
    R[rid] = (data.png() if isinstance(data, Img) else data, flag)

# ---------------------------------------------------------------- part 1: names and texts
def texts():
    words = [w.strip() for w in read_lines('forbidden.txt')]
    assert len(words) == 458 and all(w.isalpha() and w.isupper() and len(w) <= 5 for w in words), \
        'forbidden.txt: need exactly 458 upper-case words of up to 5 letters'
    put(1024, ('\n'.join(words) + '\n$').encode('ascii'))
    table = {}
    for line in read_lines('texts.txt'):
        i, t = line.split('\t', 1)
        table[int(i)] = t.replace('\\n', '\n')
    assert sorted(table) == list(range(len(table))), 'texts.txt: ids must run 0..n-1'
    put(1025, struct.pack('>H', len(table)) + b''.join(utf(table[i]) for i in range(len(table))))
    put(2048, b'')  # fonts: empty, so BitmapFont draws with the device font
    put(3072, b'')

# ---------------------------------------------------------------- screens and menus
def screens():
    logo = Img(200, 80, (40, 80, 160))
    logo.ctext(100, 40, 'LOGO', 6, (255, 255, 255))
    put(5120, logo)
    title = Img(640, 360, (200, 228, 250))
    title.rect(0, 290, 640, 70, (190, 226, 160))
    title.ctext(320, 110, 'ARTILLERY', 8, (40, 60, 120))
    title.ctext(320, 180, 'DUEL', 8, (150, 50, 40))
    put(6146, title)
    put(29696, panel(640, 360, PAPER, WOOD, 4))
    arrows = Img(32, 16)  # ScrollPanel: up arrow in the left half, down arrow in the right half
    arrows.tri(2, 2, 12, 12, 'u', (60, 60, 60))
    arrows.tri(18, 2, 12, 12, 'd', (60, 60, 60))
    put(8193, arrows)
    lock = Img(20, 24)
    for x, y, w, h in ((4, 0, 12, 3), (4, 0, 3, 12), (13, 0, 3, 12)):
        lock.rect(x, y, w, h, (90, 90, 90))
    lock.box(0, 10, 20, 14, (210, 170, 40))
    lock.rect(9, 14, 2, 6, BLACK)
    put(8194, lock)
    slot = Img(204, 75)  # left half: the selection box; right half (rect 10 of the menu roll): clear
    slot.box(0, 0, 102, 75, (255, 240, 170), WOOD, 3)
    put(8195, slot)
    band = Img(64, 225, (245, 235, 200))
    band.rect(0, 0, 64, 4, WOOD)
    band.rect(0, 221, 64, 4, WOOD)
    put(8196, band)
    put(8197, panel(102, 40, None, (220, 60, 40), 2))
    # Menu roll (ScrollMenu): 640x225 band; the items are drawn 75 px apart from 150 px above the cell
    # with rect 10, so that cell slides from 225 to 150 (group 0) or 150 to 225 (group 1) to scroll.
    roll = lambda y: [(64 * i, 0, 0, 0) for i in range(10)] + [(230, 75, 0, 1), (230, y, 10, 1)]
    down = [roll(225 - 15 * k) for k in range(6)]
    up = [roll(150 + 15 * k) for k in range(5)] + [roll(150)]
    put(8192, anim([[(0, 0, 64, 225)], [(0, 0, 102, 75)] * 10 + [(102, 0, 102, 75)]],
                   [(640, 225, [(640, 225, 0, 0, c) for c in down]),
                    (640, 225, [(640, 225, 0, 0, c) for c in up])]))
    # Loading animation: a label and a bar that fills in 12 steps.
    load = Img(240, 56)
    load.box(0, 0, 240, 20, None, (230, 230, 230), 2)
    load.rect(0, 20, 240, 20, (250, 200, 40))
    load.ctext(120, 48, 'LOADING', 2, (230, 230, 230))
    put(15361, load)
    rects = [(0, 0, 240, 20)] + [(0, 20, 20 * k, 20) for k in range(1, 13)] + [(0, 40, 240, 16)]
    put(15360, anim([rects], [(240, 42, [(240, 42, 0, 0, [(0, 0, 13, 0), (0, 22, k, 0), (0, 22, 0, 0)])
                                         for k in range(1, 13)])]))
    for i, (d, c) in enumerate((('l', (230, 120, 20)), ('l', (90, 90, 90)),
                                ('r', (230, 120, 20)), ('r', (90, 90, 90)))):
        a = Img(16, 16)
        a.tri(1, 1, 14, 14, d, c)
        put(35840 + i, a)
    # Soft keys, in the order of GameCanvas.softKeyImage (37888 + n).
    for i, label in enumerate(('BACK', 'EXIT', 'MENU', 'NEXT', 'NO', 'VIEW', 'MENU', 'RETRY', 'OK', 'SKIP')):
        key = panel(56, 28, (225, 225, 225), (70, 70, 70), 2)
        key.ctext(28, 14, label, 2, BLACK)
        put(37888 + i, key)
    # Name-entry keyboard: 3 rows of 4 keys, 45 px keys at a 54 px pitch (HighScoreScreen.setGridPositions).
    keys = Img(216, 162)
    labels = ('1', '2ABC', '3DEF', '4GHI', '5JKL', '6MNO', '7PQRS', '8TUV', '9WXYZ', '0', 'DEL', None)
    for n, lab in enumerate(labels):
        if lab:
            x, y = 54 * (n % 4), 54 * (n // 4)
            keys.box(x, y, 45, 45, (235, 235, 225), (70, 70, 70), 2)
            if lab == 'DEL':
                keys.ctext(x + 22, y + 22, lab, 2, BLACK)
            else:
                keys.ctext(x + 22, y + 16, lab[0], 3, BLACK)
                keys.ctext(x + 22, y + 34, lab[1:], 1, BLACK)
    put(39936, keys)
    put(39937, panel(49, 49, None, (220, 60, 40), 3))
    # Level select (army shop): icons 3 across, button, arrow, frame, star.
    icons = Img(360, 80, (220, 235, 250))
    for f in range(3):
        icons.box(120 * f, 0, 120, 80, (220, 235, 250), (90, 120, 160), 2)
        for u in range(f + 1):  # f + 1 little soldiers: the army size
            icons.box(120 * f + 60 - (24 * f + 16) // 2 + 24 * u, 28, 16, 28, (60, 110, 220))
    put(40960, icons)
    put(40961, panel(120, 32, (250, 220, 120), WOOD, 2))
    arrow = Img(20, 24)
    arrow.tri(0, 0, 20, 24, 'r', (60, 60, 60))
    put(40962, arrow)
    put(40963, panel(160, 100, (245, 240, 225), WOOD, 4))
    star = Img(16, 16)
    star.shape(0, 0, 16, 16, lambda u, v: abs(u - .5) + abs(v - .5) <= .5, (160, 110, 0))
    star.shape(2, 2, 12, 12, lambda u, v: abs(u - .5) + abs(v - .5) <= .5, (250, 200, 0))
    put(40964, star)
    put(43009, Img(640, 20, (255, 255, 255, 110)))  # hit flash / locked veil, drawn in rows
    put(44032, panel(300, 40, (90, 60, 30), (150, 110, 50), 2))

# ---------------------------------------------------------------- battle
PLAYER = ((60, 110, 220), (40, 150, 200), (90, 80, 200), (30, 160, 150))
ENEMY = ((210, 60, 50), (225, 125, 40), (180, 50, 110), (160, 95, 50))
UW, UH = 32, 48

def unit_image(colour, right):
    """Three 32x48 frames: standing, firing (a flash on the facing side), hit (darker)."""
    img = Img(3 * UW, UH)
    for f in range(3):
        x, c = f * UW, dark(colour, .65) if f == 2 else colour
        img.box(x + 9, 2, 14, 13, light(c, .3))
        img.rect(x + (16 if right else 10), 6, 6, 3, BLACK)
        img.box(x + 6, 15, 20, 20, c)
        img.box(x + 8, 35, 6, 13, dark(c, .8))
        img.box(x + 18, 35, 6, 13, dark(c, .8))
        if f == 1:
            img.box(x + (26 if right else 0), 17, 6, 6, (255, 230, 60))
    return img

def units():
    put(9218, Img(8, 8, (120, 120, 120)))  # the shared first layers; no cell uses them
    put(18432, Img(8, 8, (120, 120, 120)))
    layers = [[(0, 0, 8, 8)], [(0, 0, UW, UH), (UW, 0, UW, UH), (2 * UW, 0, UW, UH)]]
    # PlayerArmy states 0 idle, 1 fire, 2 hit, 3 special fire, 4 destroyed; EnemyArmy 0 idle, 1 fire, 2 hit, 3 destroyed
    mine = [[0, 0, 0, 0], [1, 1, 1, 0], [2, 0, 2, 0], [1, 1, 1, 0], [2, 2, 2, 2]]
    theirs = [[0, 0, 0, 0], [1, 1, 1, 0], [2, 0, 2, 0], [2, 2, 2, 2]]
    for i, base in enumerate((9216, 10240, 11264, 12288)):
        put(base + 1, unit_image(PLAYER[i], True))
        put(base, anim(layers, [still(UW, UH, f) for f in mine]))
    for i, base in enumerate((19456, 20480, 21504, 22528)):
        put(base + 1, unit_image(ENEMY[i], False))
        put(base, anim(layers, [still(UW, UH, f) for f in theirs]))

def base(data_id, colour, width, height, spots):
    """A base: 3 variants (army sizes 1, 2, 3-4 units), each a row of pillars under its units.
    spots: per unit (x in the base, pillar height); a pillar is the top of a 36 x height stone strip."""
    tile = Img(36, 240, colour)
    for y in range(0, 240, 20):
        tile.rect(0, y, 36, 1, dark(colour, .75))
        tile.rect(18 if y % 40 else 9, y, 1, 20, dark(colour, .75))
    tile.rect(0, 0, 1, 240, dark(colour))
    tile.rect(35, 0, 1, 240, dark(colour))
    put(data_id + 1, tile)
    rects, groups = [], []
    for v in range(3):
        cells = []
        for x, h in spots[:v + 2 if v == 2 else v + 1]:
            x = max(0, min(x, width - 36))
            if (0, 0, 36, h) not in rects:
                rects.append((0, 0, 36, h))
            cells.append((x, height - h, rects.index((0, 0, 36, h)), 0))
        groups.append((width, height, [(width, height, 0, 0, cells)]))
    put(data_id, anim([rects], groups))

def battle():
    units()
    # World: ground line baseY = 540 is the screen bottom; unit tops sit at (GameScene / LayoutTables)
    # player x 143, 83, 10, 5 / y 433, 412, 350, 266; enemy x W-198, -125, -56, -31 / y 424, 388, 350, 258.
    base(14336, (150, 160, 180), 200, 230,
         [(x - 2, 540 - y - UH) for x, y in ((143, 433), (83, 412), (10, 350), (5, 266))])
    base(23552, (185, 145, 120), 250, 240,
         [(250 - d - 2, 540 - y - UH) for d, y in ((198, 424), (125, 388), (56, 350), (31, 258))])
    # Ground themes: group 0 is the whole field, 1280 x 64 (its width is the world width).
    bush = Img(40, 16)
    bush.shape(0, 0, 40, 32, lambda u, v: (u - .5) ** 2 + (v - .5) ** 2 <= .25, (70, 150, 60))
    put(27648, bush)
    for data_id, c, edge in ((24576, (160, 215, 120), (100, 170, 70)), (25600, (235, 240, 245), (190, 200, 215)),
                             (26624, (235, 210, 150), (200, 170, 100))):
        tile = Img(200, 64, c)
        tile.rect(0, 0, 200, 6, edge)
        put(data_id + 1, tile)
        cells = [(200 * i, 0, 0, 1) for i in range(7)] + [(x, -14, 0, 0) for x in (420, 700, 980)]
        put(data_id, anim([[(0, 0, 40, 16)], [(0, 0, 200, 64)]], [(1280, 64, [(1280, 64, 0, 0, cells)])]))
    # Power meter: a frame with a clear inside, drawn over the bar (GameScene.paintPowerMeter).
    put(13312, panel(24, 52, None, (40, 40, 40), 2))
    put(13313, Img(16, 40, (230, 70, 40)))
    # Health gauges (4 cells each), the damage fill, and the frame of the shell meter.
    for gid, c in ((16384, (100, 180, 240)), (16386, (240, 150, 80))):
        g = Img(160, 14, c)
        for i in range(4):
            g.box(40 * i, 0, 40, 14, c, (40, 40, 40))
        put(gid, g)
    put(16385, Img(40, 12, (200, 40, 40)))
    put(16387, panel(84, 22, (225, 225, 225), (70, 70, 70), 2))
    # Shells, 5 frames of 12x12: shell types 0..3, then the floating target.
    for bid, cols, target in ((33792, ((60, 60, 60), (40, 70, 140), (150, 100, 40), (20, 20, 20)), (250, 210, 0)),
                              (33793, ((120, 40, 40), (150, 60, 30), (110, 30, 80), (60, 10, 10)), (250, 140, 0))):
        b = Img(60, 12)
        for i, c in enumerate(cols):
            b.disc(12 * i + 6, 6, 3 + i * 2 // 3 + 1, c)
        b.disc(54, 6, 6, target)
        b.disc(54, 6, 3, (200, 30, 30))
        put(bid, b)
    # Cannon (TrackView): 8 frames, aim angle 15 + 10 * i degrees; the barrel points left (the player's is mirrored).
    cannon = Img(320, 40)
    for i in range(8):
        a = math.radians(15 + 10 * i)
        dx, dy = -math.cos(a), -math.sin(a)

        def barrel(u, v, dx=dx, dy=dy):
            px, py = u * 40 - 31, v * 40 - 30
            along = px * dx + py * dy
            return 0 <= along <= 28 and abs(px * dy - py * dx) <= 3.5
        cannon.shape(40 * i, 0, 40, 40, barrel, (55, 55, 60))
        cannon.disc(40 * i + 31, 32, 7, WOOD)
        cannon.disc(40 * i + 31, 32, 2, BLACK)
    put(17409, cannon)
    put(17408, anim([[(40 * i, 0, 40, 40) for i in range(8)]], [still(40, 40, range(8), 0)]))
    # Hit effect: 5 growing blasts of 40x40, centred on the 12x12 target.
    blast = Img(200, 40)
    for k in range(5):
        blast.disc(40 * k + 20, 20, 4 + 4 * k, (250, 150, 40))
        blast.disc(40 * k + 20, 20, 2 + 2 * k, (255, 235, 90))
    put(43010, blast)
    put(43008, anim([[(40 * k, 0, 40, 40) for k in range(5)]],
                    [(40, 40, [(40, 40, -14, -14, [(0, 0, k, 0)]) for k in range(5)])]))

# ---------------------------------------------------------------- sounds (SoundManager slots in brackets)
def sounds():
    tunes = {
        7168: (0, [(67, 48), (64, 48), (60, 48), (55, 144)]),                     # [1] battle lost
        7169: (127, [(48, 48)]),                                                   # [4] shot fired
        7170: (118, [(45, 24), (41, 48)]),                                         # [6] unit hit
        7171: (56, [(60, 24), (64, 24), (67, 24), (72, 72)]),                      # [3] hit / won
        7172: (56, [(60, 48), (60, 48), (67, 48), (67, 48), (65, 48), (64, 48), (62, 48), (60, 96)]),  # [5] theme
        7173: (73, [(72, 48), (67, 48), (64, 48), (67, 48), (69, 48), (71, 48), (72, 96), (0, 48)]),   # [0] menu
        7174: (9, [(84, 24), (88, 24)]),                                           # [7]
        7175: (9, [(72, 24), (76, 24), (79, 48)]),                                 # [2] sound on
    }
    for rid, (program, notes) in sorted(tunes.items()):
        put(rid, midi(program, notes), 0)

def write_packs():
    os.makedirs(OUT, exist_ok=True)
    for name in os.listdir(OUT):
        if name.startswith('RP') and name.endswith('.rp'):
            os.remove(os.path.join(OUT, name))
    for part in sorted({rid >> 10 for rid in R}):
        n = max(rid & 1023 for rid in R if rid >> 10 == part) + 1
        items = [R.get(part * 1024 + i, (b'', 0)) for i in range(n)]
        wide = any(len(d) >= 65536 for d, f in items)
        head = bytes([1 if wide else 0]) + struct.pack('>H', n)
        head += b''.join(struct.pack('>I' if wide else '>H', len(d)) for d, f in items)
        head += bytes(f for d, f in items)
        data = b''.join(d for d, f in items)
        with open(os.path.join(OUT, 'RP%d.rp' % part), 'wb') as f:
            f.write(head + struct.pack('>i', len(data)) + data)

if __name__ == '__main__':
    texts()
    screens()
    battle()
    sounds()
    write_packs()
    print('wrote %d resources in %d packs to %s' % (len(R), len({r >> 10 for r in R}), OUT))
