#!/bin/sh
# Stand-in for the Oracle database server: starts an H2 TCP server on 127.0.0.1.
# Usage: stubs/h2-server.sh [port] [base-dir]     (defaults: 9092, target/h2data)
# Needs a build (mvn -B package -DskipTests): the H2 jar from target/lib and target/classes (for
# com.eltelor.stubs.h2.OracleFunctions and eltelor-h2-init.sql, used by the connection's INIT).
# Programs reach it with -Deltelor.jdbc.drivers=jdbc-drivers-h2.xml and a connection of type
# "oracle", host 127.0.0.1, this port, and a database name (created on first use).
PORT=${1:-9092}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
BASE=${2:-$ROOT/target/h2data}
H2JAR=$(ls "$ROOT"/target/lib/h2-*.jar 2>/dev/null | head -1)
if [ -z "$H2JAR" ]; then
    echo "no H2 jar in $ROOT/target/lib: build first (mvn -B package -DskipTests)" >&2
    exit 1
fi
mkdir -p "$BASE"
exec java -Dh2.bindAddress=127.0.0.1 -cp "$H2JAR:$ROOT/target/classes" org.h2.tools.Server \
    -tcp -tcpPort "$PORT" -ifNotExists -baseDir "$BASE"
