#!/bin/bash
# The start: runs the app in Robolectric with its servers and its page played (see README).
# Usage: ./start.sh [config.json] [elneria://URL] < commands    (commands are read from standard input)
# Builds first (mvn test-compile) when nothing was built yet or a source changed.
set -e
root=$(cd "$(dirname "$0")" && pwd)
stamp="$root/target/start.stamp"
if [ ! -f "$root/target/robolectric.args" ] || [ ! -f "$stamp" ] \
   || [ -n "$(find "$root/pom.xml" "$root/src" "$root/stubs" "$root/start" -newer "$stamp" -type f | head -1)" ]; then
  mvn -B -q -f "$root/pom.xml" -DskipTests test-compile >&2
  touch "$stamp"
fi
exec java $START_OPTS "-Dstart.root=$root" @"$root/target/robolectric.args" com.elneria.start.Start "$@"
