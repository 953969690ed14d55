#!/usr/bin/env bash
# Starts the app: the panel stand-in on a local port, then the launcher activity under Robolectric
# (StartExample), following each screen it opens; the screenshots go to target/screens/.
set -euo pipefail
cd "$(dirname "$0")"
port=${1:-8765}
python3 stubs/panel_server.py "$port" &
server=$!
trap 'kill $server' EXIT
mvn -B test -Dtest=StartExample -Dpanel.port="$port" -Dsurefire.failIfNoSpecifiedTests=false
ls target/screens
