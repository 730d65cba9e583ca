#!/bin/sh
# Builds the native engine stand-in (see the header of each .c file) into OUTDIR as the library
# names the app loads: the JNI layers phone_jni, nvram_jni, GSMediaEngine_jni and protocol_jni,
# and empty libraries for the engine's support libraries.
# Usage: build.sh OUTDIR   (plain gcc against the JDK's jni.h; Arm and x86 alike)
set -e
OUT=${1:?usage: build.sh OUTDIR}
HERE=$(cd "$(dirname "$0")" && pwd)
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
CC=${CC:-gcc}
INC="-I$JDK/include -I$JDK/include/linux"
mkdir -p "$OUT"

lib() { # name sources...
    name=$1; shift
    $CC -shared -fPIC -O2 -Wall $INC -Wl,-soname,lib$name.so -o "$OUT/lib$name.so" "$@" -lpthread
}

lib phone_jni "$HERE/phone_jni.c"
lib nvram_jni "$HERE/nvram_jni.c"
lib GSMediaEngine_jni "$HERE/media_jni.c"
lib protocol_jni "$HERE/protocol_jni.c"
for name in osipparser2 osip2 milenage pcre mad z GSMediaEngine gs_phone signal-protocol; do
    lib "$name" "$HERE/empty.c"
done
