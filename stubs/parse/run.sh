#!/usr/bin/env bash
# Runs a command against the local stand-in for the app's Parse backend: makes sure PostgreSQL
# runs (installs it with apt-get when missing), creates the role and database, installs the npm
# packages when node_modules is missing, starts parse-server in the background, waits for
# /parse/health, seeds, runs the command from the calling directory, stops the server and exits
# with the command's exit code. Server and seed output go to stubs/parse/server.log; the
# database (vika) and the uploaded files (/var/lib/vika-parse-stub) are kept between runs.
# Usage: stubs/parse/run.sh <command...>      e.g. stubs/parse/run.sh mvn -q test
set -u
[ $# -gt 0 ] || { echo "usage: $0 <command...>" >&2; exit 2; }
HERE="$(cd "$(dirname "$0")" && pwd)"
LOG="$HERE/server.log"
HEALTH=http://127.0.0.1:1337/parse/health
DB=vika DB_USER=vika DB_PASS=vika
# One server at a time on this machine: a second run waits for the first to finish. PostgreSQL
# outlives the run, so it is started without the lock's descriptor (9>&-).
exec 9>/tmp/vika-parse-stub.lock
flock 9
: >"$LOG"

# PostgreSQL from Debian's packages, cluster "main" of the newest installed version.
if [ ! -d /usr/lib/postgresql ] || ! command -v pg_ctlcluster >/dev/null; then
  { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql; } >>"$LOG" 2>&1 9>&- \
    || { echo "installing postgresql failed; see $LOG" >&2; exit 1; }
fi
PG_VER="$(ls /usr/lib/postgresql | sort -V | tail -n 1)"
[ -d "/etc/postgresql/$PG_VER/main" ] || pg_createcluster "$PG_VER" main >>"$LOG" 2>&1 9>&-
if ! pg_lsclusters -h | awk -v v="$PG_VER" '$1 == v && $2 == "main"' | grep -q online; then
  pg_ctlcluster "$PG_VER" main start >>"$LOG" 2>&1 9>&- || { echo "postgresql did not start; see $LOG" >&2; exit 1; }
fi
PG_PORT="$(pg_lsclusters -h | awk -v v="$PG_VER" '$1 == v && $2 == "main" {print $3}')"
(cd / && runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 -p "$PG_PORT" \
    -v db="$DB" -v u="$DB_USER" -v p="$DB_PASS" >>"$LOG" 2>&1) <<'SQL' || { echo "database setup failed; see $LOG" >&2; exit 1; }
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'u', :'p')
  WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'u') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'db', :'u')
  WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'db') \gexec
SQL
export PARSE_DATABASE_URI="postgres://$DB_USER:$DB_PASS@127.0.0.1:$PG_PORT/$DB"

if [ ! -d "$HERE/node_modules" ]; then
  (cd "$HERE" && npm ci --no-audit --no-fund) >>"$LOG" 2>&1 || { echo "npm ci failed; see $LOG" >&2; exit 1; }
fi

if curl -fs "$HEALTH" >/dev/null 2>&1; then
  echo "port 1337 is already in use by another server" >&2; exit 1
fi
node "$HERE/server.js" >>"$LOG" 2>&1 &
PID=$!
trap 'kill "$PID" 2>/dev/null; wait "$PID" 2>/dev/null' EXIT
for _ in $(seq 1 120); do
  curl -fs "$HEALTH" >/dev/null 2>&1 && break
  kill -0 "$PID" 2>/dev/null || { echo "parse-server did not start; see $LOG" >&2; exit 1; }
  sleep 0.5
done
curl -fs "$HEALTH" >/dev/null 2>&1 || { echo "parse-server did not answer; see $LOG" >&2; exit 1; }
node "$HERE/seed.js" >>"$LOG" 2>&1 || { echo "seeding failed; see $LOG" >&2; exit 1; }

"$@" 9>&-
RC=$?
kill "$PID" 2>/dev/null
wait "$PID" 2>/dev/null
trap - EXIT
exit "$RC"
