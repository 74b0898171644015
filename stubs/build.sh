#!/bin/bash
# Builds the stand-ins that are not Java, for the Maven build (exec-maven-plugin, phase
# generate-resources): the JNI libraries that stand in for the app's native libraries, into
# <out>/native (named by -Djava.library.path), and the certificate of the https stand-ins, into
# <out>/server.p12 (key, read by stubs.WebServer) and <out>/truststore.p12 (named by
# -Djavax.net.ssl.trustStore). The certificate names every host of stubs/hosts.
# Usage: stubs/build.sh <java.home> <out dir>
set -e
JAVA_HOME_DIR="$1"
OUT="$2"
HERE="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$OUT/native"

CFLAGS="-shared -fPIC -O2 -Wall -I$JAVA_HOME_DIR/include -I$JAVA_HOME_DIR/include/linux"
gcc $CFLAGS -Wl,-soname,libencypt.so -o "$OUT/native/libencypt.so" "$HERE/native/jdtoolkit.c" -lz
gcc $CFLAGS -Wl,-soname,libspeex.so -o "$OUT/native/libspeex.so" "$HERE/native/speex_jni.c" -l:libspeex.so.1
gcc $CFLAGS -Wl,-soname,libjdcode.so -o "$OUT/native/libjdcode.so" "$HERE/native/empty.c"
gcc $CFLAGS -Wl,-soname,libstlport_shared.so -o "$OUT/native/libstlport_shared.so" "$HERE/native/empty.c"

if [ ! -f "$OUT/truststore.p12" ] || [ "$HERE/hosts" -nt "$OUT/truststore.p12" ]; then
  KEYTOOL="$JAVA_HOME_DIR/bin/keytool"
  SAN=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$HERE/hosts")
  rm -f "$OUT/server.p12" "$OUT/truststore.p12" "$OUT/standin.cer"
  "$KEYTOOL" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" \
    -ext "SAN=$SAN" -storetype PKCS12 -keystore "$OUT/server.p12" -storepass changeit -keypass changeit
  "$KEYTOOL" -exportcert -alias standin -storetype PKCS12 -keystore "$OUT/server.p12" -storepass changeit \
    -file "$OUT/standin.cer"
  "$KEYTOOL" -importcert -noprompt -alias standin -file "$OUT/standin.cer" -storetype PKCS12 \
    -keystore "$OUT/truststore.p12" -storepass changeit
fi
