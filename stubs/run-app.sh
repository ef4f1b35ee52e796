#!/usr/bin/env bash
# The app's start: builds if needed and runs the launcher activity under Robolectric (its host here) against the
# content stand-in, which the runner starts in-process. Usage: bash stubs/run-app.sh [link]
# Writes a PNG of the screen the app opens under target/screens/ and prints that screen's visible text.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dapp.link="${1:-}" \
  | sed -n '/^Screen: /,/^\[INFO\] Tests run/p' | grep -v '^\[INFO\] Tests run'
