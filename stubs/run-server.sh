#!/usr/bin/env bash
# Content server stand-in for the app's publisher API: compiles stubs/server and runs it alone.
# Usage: bash stubs/run-server.sh [port]   (port 0 or none: a free port). It prints its address:
#   CALLAVIA_BASE_URL=localhost:PORT/   (the value for -Dcallavia.base_url)
#   CALLAVIA_TRUSTSTORE=PATH (password changeit)   (for -Djavax.net.ssl.trustStore / ...Password)
# CALLAVIA_TRUSTSTORE in the environment chooses where the trust store is written.
set -euo pipefail
cd "$(dirname "$0")/.."

gson="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
[ -f "$gson" ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1

out=target/content-server
classes="$out/classes"
if [ ! -d "$classes" ] || [ -n "$(find stubs/server -name '*.java' -newer "$classes")" ]; then
    rm -rf "$classes"
    mkdir -p "$classes"
    javac -d "$classes" -cp "$gson" $(find stubs/server -name '*.java')
    touch "$classes"
fi

exec java -Djavax.net.ssl.trustStore="${CALLAVIA_TRUSTSTORE:-$out/truststore.p12}" \
    -Djavax.net.ssl.trustStorePassword=changeit \
    -Dcallavia.data_dir="$PWD/stubs/data" \
    -cp "$classes:$gson" com.callavia.server.ContentServer "${1:-0}"
