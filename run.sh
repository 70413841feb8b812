#!/usr/bin/env bash
# Builds the game, starts the stand-in servers on this machine and opens the MIDlet in MicroEmulator's window.
# Without a display it runs under Xvfb (Debian's xvfb package).
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/classes:$(cat target/cp.txt)"
java -cp "$CP" standin.StandIns 30001 8080 &
PIDS=$!
if [ -z "$DISPLAY" ]; then
    Xvfb :1 -screen 0 800x600x24 & PIDS="$PIDS $!"; export DISPLAY=:1; sleep 1
fi
trap 'kill $PIDS 2>/dev/null' EXIT
java -Ddance.server=127.0.0.1:30001 -Ddance.proxy=http://127.0.0.1:8080 -cp "$CP" \
    org.microemu.app.Main --appclassloader system midlet.Dance
