#!/usr/bin/env python3
"""Writes the game's data files and placeholder art into src/main/resources (run from the project root)."""
import math, random, struct, wave, zlib

R = 'src/main/resources/'

def put(name, data):
    open(R + name, 'wb').write(data)

# /sin.bin: sin(2*pi*k/256) * 65536 for k = 0..63, unsigned 16-bit little-endian
put('sin.bin', b''.join(struct.pack('<H', round(math.sin(2 * math.pi * k / 256) * 65536)) for k in range(64)))

# /atan.bin: atan(i/64) for i = 0..64, in 512ths of a circle, unsigned 16-bit little-endian
put('atan.bin', b''.join(struct.pack('<H', round(math.atan(i / 64) * 512 / (2 * math.pi))) for i in range(65)))

# /stats.bin: 15 teams x 20 players x 7 bytes: batting (timing, reach, power), bowling (pace, accuracy,
# swing), hand (1 right, 0 left); a squad is 13 players, the other rows stay empty
rnd = random.Random(7)
stats = bytearray()
for t in range(15):
    for p in range(20):
        if p >= 13:
            stats += bytes(7)
            continue
        bat = 75 - p * 4 + rnd.randint(-6, 6)
        bowl = 30 + p * 4 + rnd.randint(-6, 6)
        stats += bytes([max(10, min(99, bat + rnd.randint(-8, 8))), max(0, min(9, (bat - 20) // 8)),
                        max(10, min(99, bat + rnd.randint(-8, 8))), max(10, min(99, bowl + rnd.randint(-8, 8))),
                        max(10, min(99, bowl + rnd.randint(-8, 8))), max(10, min(99, bowl + rnd.randint(-8, 8))),
                        0 if rnd.random() < 0.25 else 1])
put('stats.bin', bytes(stats))

# /fielderpos.bin: field settings (normal, defensive: spread out, attacking: close to the bat) of 9 fielders (fielders 2..10) as x, y in cm, signed 16-bit big-endian
settings = [
    [(-2500, 1900), (2600, 1800), (-4200, -200), (4300, 300), (-3000, -3200), (3100, -3100), (0, -4600), (-1200, 3600), (1300, 3700)],
    [(-5200, 1500), (5100, 1600), (-5600, -1400), (5500, -1500), (-3900, -4300), (3800, -4400), (0, -5700), (-3000, 4800), (3100, 4700)],
    [(-900, 1500), (1000, 1450), (-2200, 600), (2300, 500), (-3400, -2000), (3500, -1900), (0, -3600), (-600, 2300), (700, 2200)],
]
put('fielderpos.bin', b''.join(struct.pack('>hh', x, y) for s in settings for x, y in s))

def png(w, h, rgb):
    row = b'\0' + bytes(rgb) * w
    chunk = lambda k, d: struct.pack('>I', len(d)) + k + d + struct.pack('>I', zlib.crc32(k + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))

# blank placeholders: the two splash logos and the "turn the phone upright" notice
put('logo0.png', png(200, 80, (40, 60, 140)))
put('logo1.png', png(200, 80, (30, 120, 60)))
put('lmns.png', png(240, 120, (90, 90, 90)))

def tone(name, hz, secs):
    w = wave.open(R + name, 'wb')
    w.setnchannels(1); w.setsampwidth(1); w.setframerate(8000)
    w.writeframes(bytes(128 + int(40 * math.sin(2 * math.pi * hz * i / 8000)) for i in range(int(8000 * secs))))
    w.close()

# placeholder clips: 6 stumps hit, 8 ball struck away, 12 boundary cheer, 13 menu music
tone('s6.wav', 880, 0.15)
tone('s8.wav', 440, 0.15)
tone('s12.wav', 660, 0.4)
tone('s13.wav', 330, 1.0)

# /hdr: the locales and the text channels (Dashboard.unpackFrames reads it). Channel c of locale l is the
# file /t{c}_{l}.txt, one string a line in ISO-8859-1; a channel's global ids follow the earlier channels'.
# Channel 1 is the game's text, 2 the menus', 5 the more-games screen's (2 and 5 share table 2).
LOCALES = [b'en-GB', b'fr-FR']
TABLE = {1: 1, 2: 2, 3: 3, 4: 3, 5: 2}
hdr = bytearray([0, 1, 0, 0, 0, 0, 0, len(LOCALES), 3, 5])
for name in LOCALES:
    hdr += name + bytes([2, 0])
for c in range(1, 6):
    files = []
    for l in range(len(LOCALES)):
        try:
            files.append(open(R + 't%d_%d.txt' % (c, l), 'rb').read())
        except FileNotFoundError:
            files.append(b'')
    counts = {f.count(b'\n') for f in files}
    assert len(counts) == 1, 'channel %d has a different number of strings per locale' % c
    hdr += bytes([TABLE[c]]) + struct.pack('>h', counts.pop()) + b''.join(struct.pack('>H', len(f)) for f in files)
put('hdr', bytes(hdr))

# /layout: a 4-byte header, then chunks {id0, id1, length LE16, payload}. Chunk IT holds layoutEnd (LE16, an
# offset in the file), the items (copied to GameEngine.layoutData; an item's slot is its offset there) and, at
# layoutEnd, one 6-byte record per font bank: font index, face, style, size of the phone's font.
def box(w, h, fill, line, shadow=None):
    return bytes([5, 1, w, h]) + bytes(fill) + bytes(line) + bytes(shadow or (0, 0, 0)) + bytes([0x80 if shadow else 0])

def text(kind, bank, colour):
    return bytes([kind, 1, 0, 0, 0, 0, 0, bank, colour])

EDGE, FILL, LINE = (16, 32, 72), (24, 48, 96), (96, 128, 200)
corner = box(6, 6, EDGE, LINE)
items = bytearray()
slots = {}
def add(name, data):
    slots[name] = len(items)
    items.extend(data)
add('PANEL', bytes([4, 1]) + corner + box(6, 6, EDGE, LINE) + corner
    + box(6, 6, EDGE, LINE) + box(6, 6, FILL, FILL) + box(6, 6, EDGE, LINE) + corner + box(6, 6, EDGE, LINE) + corner)
add('TEXT', text(7, 0, 1))
add('WRAP', text(8, 0, 1))
add('NUMBER', bytes([12, 1, 3, 0, 0, 1, 0, 0, 0, 0]))
add('TABLE', bytes([16, 1, 130, 0, 50]) + bytes(16))
add('BAR', box(10, 10, (60, 90, 160), (230, 200, 60)))
# windows (kind 20): visible, x, y, w, h (LE16 each), a child count, then the children drawn in that rectangle
def window(x, y, w, h, *children):
    return bytes([20, 1]) + struct.pack('<HHHH', x, y, w, h) + bytes([len(children)]) + b''.join(children)
add('CARD', window(20, 222, 200, 34, box(200, 34, FILL, LINE, (0, 0, 0)), text(7, 1, 0)))
items.extend(bytes(283 - len(items)))
add('HIGHLIGHT', window(20, 0, 200, 3, box(200, 3, (255, 230, 0), (255, 230, 0))))
BANKS = [(0, 64, 0, 0), (1, 64, 1, 0), (2, 64, 0, 8)]
fonts = b''.join(bytes([s, f, st, sz, 0, 0]) for s, f, st, sz in BANKS)
end = 4 + 4 + 2 + len(items)
payload = struct.pack('<H', end) + bytes(items) + fonts
put('layout', b'LAYT' + b'IT' + struct.pack('<H', len(payload)) + payload)
print('layout slots', slots)
