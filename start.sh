#!/usr/bin/env bash
# Starts Pageta as Android would, under Robolectric: the stand-ins of stubs/ come up on this machine,
# PagetaApp is created from the manifest and MainActivity from its launcher intent; an optional URL
# is shared into the app as another app's share sheet sends it. Writes a PNG of the screen and
# prints its path.  Usage: bash start.sh [URL]
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start-classpath.txt
java -Xmx3g -Drobolectric.usePreinstrumentedJars=false -Dpageta.share="${1:-}" \
    -cp "target/test-classes:target/classes:$(cat target/start-classpath.txt)" \
    org.junit.runner.JUnitCore ev.mana.pageta.start.PagetaStart
