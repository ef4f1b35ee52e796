#!/usr/bin/env bash
# Content server stand-in for the app's publisher API: compiles stubs/server and runs it alone.
# Usage: bash stubs/run-server.sh [port]   (port 0 or none: a free port). It prints its address:
#   CALLAVIA_BASE_URL=localhost:PORT/   (the value for -Dcallavia.base_url)
#   CALLAVIA_TRUSTSTORE=PATH (password changeit)   (for -Djavax.net.ssl.trustStore / ...Password)
# CALLAVIA_TRUSTSTORE in the environment chooses where the trust store is written.
set -euo pipefail
cd "$(dirname "$0")/.."

m2="$HOME/.m2/repository"
[ -f "$m2/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar" ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
[ -f "$m2/org/apache/pdfbox/pdfbox/3.0.8/pdfbox-3.0.8.jar" ] || mvn -q dependency:get -Dartifact=org.apache.pdfbox:pdfbox:3.0.8
# gson, and PDFBox (pdfbox, pdfbox-io, fontbox, commons-logging) for the e-edition's PDFs
libs="$m2/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
for jar in pdfbox/pdfbox/3.0.8/pdfbox-3.0.8 pdfbox/pdfbox-io/3.0.8/pdfbox-io-3.0.8 pdfbox/fontbox/3.0.8/fontbox-3.0.8; do
    libs="$libs:$m2/org/apache/$jar.jar"
done
libs="$libs:$(ls "$m2"/commons-logging/commons-logging/*/commons-logging-*.jar | grep -v sources | tail -1)"

out=target/content-server
classes="$out/classes"
if [ ! -d "$classes" ] || [ -n "$(find stubs/server -name '*.java' -newer "$classes")" ]; then
    rm -rf "$classes"
    mkdir -p "$classes"
    javac -d "$classes" -cp "$libs" $(find stubs/server -name '*.java')
    touch "$classes"
fi

exec java -Djavax.net.ssl.trustStore="${CALLAVIA_TRUSTSTORE:-$out/truststore.p12}" \
    -Djavax.net.ssl.trustStorePassword=changeit \
    -Dcallavia.data_dir="$PWD/stubs/data" \
    -cp "$classes:$libs" com.callavia.server.ContentServer "${1:-0}"
