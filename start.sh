#!/usr/bin/env bash
# The start: builds the app, then runs its launcher screen under Robolectric (its host here)
# against the stand-in server with the example data (stubs/host/com/alrevia/host/Start.java).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
