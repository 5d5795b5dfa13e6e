#!/usr/bin/env bash
# Builds the library, compiles the example and its plug-ins, and starts the example from example/.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -f ../pom.xml compile
javac -d classes -cp ../target/classes Example.java
javac -d plugins/classes -cp ../target/classes plugins/*.java
java -Duser.language=de -cp ../target/classes:classes Example
