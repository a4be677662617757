#!/usr/bin/env python3
"""Writes the game's data files and blank placeholder art into src/main/resources.

Run by hand from the project root: python3 scripts/make_resources.py
Each image is a plain fill of one colour at the size the code cuts it at. The /logo/ images are
written in the form GameUtil.loadPngResource reads: the PNG's length as 4 big-endian bytes, then
the PNG from its fifth byte up to its last 8 bytes, then one spare byte.
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    row = b"\0" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))


def write(path, data):
    path = os.path.join(ROOT, path.lstrip("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def utf(text):
    data = text.encode("utf-8")
    return struct.pack(">H", len(data)) + data


def byte(*values):
    return struct.pack(">%db" % len(values), *values)


def shorts(grid):
    return b"".join(struct.pack(">%dh" % len(row), *row) for row in grid)


IMAGES = {
    "/game/hero.png": (48, 112, (200, 40, 40)), "/game/npc.png": (64, 108, (40, 120, 200)),
    "/game/guaiwu.png": (72, 108, (120, 40, 160)), "/game/boss.png": (48, 48, (90, 0, 0)),
    "/game/pao.png": (88, 22, (255, 160, 0)), "/game/mission.png": (4, 12, (255, 255, 0)),
    "/game/shu.png": (70, 11, (255, 255, 255)), "/game/tiles.png": (32, 16, (60, 140, 60)),
    "/menu/menuText.png": (49, 78, (255, 255, 255)), "/menu/backGround.png": (200, 120, (40, 60, 120)),
    "/menu/button.png": (28, 13, (255, 200, 0)), "/menu/about.png": (200, 200, (60, 60, 60)),
    "/menu/dui.png": (16, 16, (0, 200, 0)), "/daojun/shu.png": (60, 7, (0, 0, 0)),
    "/daojun/san.png": (26, 8, (0, 0, 255)), "/wenzi/wenzi.png": (96, 24, (255, 220, 0)),
}
LOGOS = {
    "gameLogo.png": (176, 60, (255, 255, 255)), "11.png": (42, 22, (200, 200, 200)),
    "logo2.png": (120, 50, (0, 120, 255)), "xian.png": (208, 3, (255, 255, 255)),
    "logo3.png": (120, 50, (255, 120, 0)), "logo4.png": (120, 50, (0, 200, 120)),
}


def write_map(number, cols, rows, walls, triggers):
    """walls: set of (col, row) inside the border; triggers: {(col, row): event key}."""
    static = [[1] * cols for _ in range(rows)]
    passing = [[0] * cols for _ in range(rows)]
    trigger = [[0] * cols for _ in range(rows)]
    for r in range(rows):
        for c in range(cols):
            if r in (0, rows - 1) or c in (0, cols - 1) or (c, r) in walls:
                static[r][c], passing[r][c], trigger[r][c] = 2, 1, 9
    for (c, r), key in triggers.items():
        trigger[r][c] = key
    write("/map/%d.map" % number, utf("MapB") + utf("ElementB") + byte(16, 16, cols, rows) + utf("tiles.png")
          + utf("StaticMapB") + shorts(static) + utf("PassMapB") + shorts(passing)
          + utf("TriggerMapB") + shorts(trigger) + utf("MapE"))


def write_scene(number, entries, exits, people, dialogs, events):
    """people: (key, col, row, image, type, label); events: {key: (type, value)}."""
    data = utf("SceneB") + utf("IInterfaceB") + byte(len(entries))
    for entry in entries:
        data += byte(*entry)
    data += utf("OInterfaceB") + byte(len(exits))
    for target, entry in exits:
        data += byte(target, entry + 1)
    data += utf("NPCB") + byte(len(people))
    for key, col, row, image, kind, label in people:
        data += utf(key) + byte(col, row) + utf(image) + byte(kind, label)
    data += utf("DialogB") + byte(len(dialogs))
    for key, text in dialogs.items():
        data += utf(key) + utf(text)
    data += utf("EventB") + byte(len(events))
    for key, (kind, value) in events.items():
        data += utf(key) + byte(kind, value)
    write("/map/%d.scene" % number, data + utf("SceneE"))


def bottom_row(cols, rows, key):
    return {(c, rows - 2): key for c in range(1, cols - 1)}


def field(number, types, entries, exits=(), triggers=None, events=None):
    triggers = {**(triggers or {}), **bottom_row(24, 30, 3)}
    write_map(number, 24, 30, set(), triggers)
    spots = [(4, 12), (12, 12), (19, 12), (6, 18), (17, 18), (11, 23)]
    people = [("e%d" % i, spots[i % len(spots)][0], spots[i % len(spots)][1], "guaiwu.png", kind, 0)
              for i, kind in enumerate(types)]
    write_scene(number, entries, exits, people, {}, {**(events or {}), "3": (1, 0)})


def main():
    for name, (w, h, rgb) in IMAGES.items():
        write(name, png(w, h, rgb))
    for name, (w, h, rgb) in LOGOS.items():
        image = png(w, h, rgb)
        write("/logo/" + name, struct.pack(">I", len(image)) + image[4:-8] + b"\0")
    write("/scnb.png", bytes(20) + utf("240x320"))
    write("/wenzi/wenzi.bin", struct.pack(">hhhhh", 1, 0, 0, 96, 24) + struct.pack(">hhhhh", 1, 1, 0, 0, 0)
          + byte(0, 0) + struct.pack(">h", 0))

    # Town: door A (to the sword shop) and door B (to the potion shop) in the top row, world map at
    # the bottom, two houses as walls, and a yard fenced by trigger tiles for the walker.
    houses = {(c, r) for c in range(1, 5) for r in range(8, 11)} | {(c, r) for c in range(19, 23) for r in range(8, 11)}
    yard = {(c, r): 9 for c in range(15, 22) for r in range(23, 28) if c in (15, 21) or r in (23, 27)}
    write_map(1, 24, 30, houses, {**bottom_row(24, 30, 3), **yard, (6, 1): 1, (17, 1): 2})
    write_scene(1, [(12, 15, 1), (12, 20, 1), (6, 2, 1), (17, 2, 1)], [(102, 0), (3, 0)],
                [("elder", 12, 11, "npc.png", 1, 1), ("walker", 18, 25, "npc.png", 3, 2)],
                {"1": "长老：勇士，村外的怪物越来越多了，请你打倒它们。魔王就在巢穴深处，一定要小心！",
                 "2": "村民：武器店在左边，药店在右边。"},
                {"1": (0, 0), "2": (0, 1), "3": (1, 0)})
    for number, back, text in ((102, 2, "店主：欢迎光临，看看我的好剑吧！"), (3, 3, "店主：欢迎光临，药水能恢复内力。")):
        write_map(number, 15, 20, set(), {(7, 18): 1})
        write_scene(number, [(7, 17, 0)], [(1, back)], [("shop", 7, 5, "npc.png", 2, 1)], {"1": text},
                    {"1": (0, 0), "shop": (2, 0)})
    field(8, [100, 101, 102, 103, 104, 105], [(12, 3, 1)])
    field(74, [107, 108, 109, 110, 111], [(12, 3, 1)])
    field(19, [100, 101, 102], [(12, 3, 1), (5, 3, 1)], [(6, 0)], {(5, 2): 1}, {"1": (0, 0)})
    write_map(6, 15, 20, set(), {(7, 18): 1})
    write_scene(6, [(7, 17, 0)], [(19, 1)], [("hermit", 7, 6, "npc.png", 1, 1)],
                {"1": "隐士：年轻人，魔王的巢穴里有两个守卫，先打倒它们再去挑战魔王吧。"}, {"1": (0, 0)})
    write_map(16, 24, 30, set(), bottom_row(24, 30, 3))
    write_scene(16, [(12, 24, 0)], [],
                [("boss", 11, 5, "boss.png", 106, 0), ("guard1", 5, 12, "guaiwu.png", 112, 0),
                 ("guard2", 18, 12, "guaiwu.png", 112, 0)], {}, {"3": (1, 0)})


main()
