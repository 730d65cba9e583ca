#!/usr/bin/env python3
"""Points the classes of a library jar built against the old Android support library at their
androidx names (what Android's jetifier does in a Gradle build), rewriting the jar in place.
Usage: jetify.py CLASSES_JAR"""
import struct, sys, zipfile

MAP = [  # most specific first
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'),
    ('android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout'),
    ('android/support/v4/content/', 'androidx/core/content/'),
    ('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
    ('android/support/v4/view/', 'androidx/core/view/'),
    ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def remap(text):
    for old, new in MAP:
        text = text.replace(old, new)
    return text


def rewrite(data):
    count = struct.unpack('>H', data[8:10])[0]
    out, i, n = [data[:10]], 10, 1
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack('>H', data[i + 1:i + 3])[0]
            text = remap(data[i + 3:i + 3 + length].decode('utf-8', 'surrogatepass')).encode('utf-8', 'surrogatepass')
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            i += 3 + length
        else:
            out.append(data[i:i + 1 + SIZES[tag]])
            i += 1 + SIZES[tag]
        n += 2 if tag in (5, 6) else 1
    out.append(data[i:])
    return b''.join(out)


def names_old(data):
    return any(old.encode() in data for old, _ in MAP)


def main(path):
    with zipfile.ZipFile(path) as jar:
        entries = [(info, jar.read(info)) for info in jar.infolist()]
    if not any(info.filename.endswith('.class') and names_old(data) for info, data in entries):
        return
    with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as jar:
        for info, data in entries:
            if info.filename.endswith('.class') and names_old(data):
                data = rewrite(data)
            jar.writestr(info, data)


if __name__ == '__main__':
    main(sys.argv[1])
