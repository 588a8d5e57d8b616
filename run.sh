#!/bin/sh
# Builds the game and starts it in MicroEmulator (the host) in a 640x360 window.
# Extra arguments go to MicroEmulator, e.g. `./run.sh --rms file` keeps the saved game between starts.
# JAD=<file> picks another descriptor (e.g. one with Cheat-Enabled: true).
set -e
cd "$(dirname "$0")"
[ -f target/artillery-1.0.jar ] || mvn -q -DskipTests package
ME="$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
exec java -cp "$ME:target/artillery-1.0.jar" org.microemu.app.Main --resizableDevice 640 360 \
    --propertiesjad "${JAD:-artillery.jad}" "$@" main.GameMIDlet
