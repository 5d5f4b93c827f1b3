#!/bin/bash
# Sets up the report database that the console's reports read over JDBC (through the stand-in
# driver com.sybase.jdbc2.jdbc.SybDriver, which hands on to PostgreSQL):
#   installs PostgreSQL if it is missing (apt-get), starts a cluster of its own on the given port
#   (listening on localhost only), creates the report role and the database lgto_gst, and loads
#   lgto_gst.sql (replacing the database if it exists, so every run starts from the same rows).
#
# Usage: stubs/reportdb/setup.sh [port]        (default 15432)
#        stubs/reportdb/setup.sh --stop [port] (stops that cluster)
# Settings (environment): GST_REPORT_DB_USER / GST_REPORT_DB_PASSWORD (default gstreport /
# gstreport, the same defaults the driver uses), GST_REPORT_DB_DATA (the cluster's directory,
# default /var/tmp/lgto_gst_db_<port>).
set -e
stop=
if [ "$1" = "--stop" ]; then stop=1; shift; fi
PORT=${1:-15432}
ROLE=${GST_REPORT_DB_USER:-gstreport}
PASS=${GST_REPORT_DB_PASSWORD:-gstreport}
DATA=${GST_REPORT_DB_DATA:-/var/tmp/lgto_gst_db_$PORT}
HERE=$(cd "$(dirname "$0")" && pwd)

if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
    echo "setup.sh: installing PostgreSQL"
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq
    apt-get install -y -qq postgresql >/dev/null
fi
BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)

# The server refuses to run as root: run it as the postgres user when we are root.
as_db() {
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

if [ -n "$stop" ]; then
    as_db "$BIN/pg_ctl" -D "$DATA" -m fast -w stop
    exit 0
fi

if [ ! -f "$DATA/PG_VERSION" ]; then
    mkdir -p "$DATA"
    [ "$(id -u)" = 0 ] && chown postgres: "$DATA"
    chmod 700 "$DATA"
    as_db "$BIN/initdb" -D "$DATA" -U postgres --auth-local=trust --auth-host=scram-sha-256 \
        --no-sync -E UTF8 --locale=C.UTF-8 >/dev/null
fi
if ! as_db "$BIN/pg_ctl" -D "$DATA" status >/dev/null 2>&1; then
    as_db "$BIN/pg_ctl" -D "$DATA" -l "$DATA/server.log" -w -t 60 \
        -o "-p $PORT -k $DATA -c listen_addresses=localhost" start >/dev/null
fi

psql_() {
    as_db "$BIN/psql" -h "$DATA" -p "$PORT" -v ON_ERROR_STOP=1 -q "$@"
}
psql_ -U postgres -d postgres -v role="$ROLE" -v pass="$PASS" <<'SQL'
SET client_min_messages = warning;
SELECT format('CREATE ROLE %I LOGIN', :'role')
  WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'role') \gexec
ALTER ROLE :"role" WITH LOGIN PASSWORD :'pass';
DROP DATABASE IF EXISTS lgto_gst WITH (FORCE);
CREATE DATABASE lgto_gst OWNER :"role";
SQL
psql_ -U "$ROLE" -d lgto_gst -f - < "$HERE/lgto_gst.sql"
echo "setup.sh: report database lgto_gst ready on localhost:$PORT (role $ROLE)"
