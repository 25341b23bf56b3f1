#!/usr/bin/env bash
# Builds ext/sunflow.jar, the renderer that SunflowWriter runs, from Debian's sunflow package
# (apt-get install -y libsunflow-java) and the small command line beside this script.
set -e
cd "$(dirname "$0")"
b=$(mktemp -d)
javac -cp /usr/share/java/sunflow.jar -d "$b" SunflowLauncher.java
printf 'Main-Class: SunflowLauncher\nClass-Path: /usr/share/java/sunflow.jar /usr/share/java/janino.jar\n' > "$b/manifest"
jar cfm ../sunflow.jar "$b/manifest" -C "$b" .
rm -rf "$b"
