#!/bin/bash
# Stand-in for the ERP database server of the 3bc.pt / 3bcmysql connectors: a MariaDB server on this machine,
# with the settings the app's MySQL SQL needs (case-insensitive table names, non-strict sql_mode) and the schema of
# schema.sql in database emp01_dados (user sa / password sa). Idempotent: starts it only when it is not running.
# Settings: ERPDB_PORT (default 3307), ERPDB_DIR (default /tmp/comgest-erpdb).
set -e
PORT=${ERPDB_PORT:-3307}
DIR=${ERPDB_DIR:-/tmp/comgest-erpdb}
HERE=$(cd "$(dirname "$0")" && pwd)
SQL="mariadb --protocol=socket -S $DIR/sock -uroot"
if ! $SQL -e 'select 1' >/dev/null 2>&1; then
  if [ ! -d "$DIR/data/mysql" ]; then
    mkdir -p "$DIR/data"
    mariadb-install-db --no-defaults --user=root --datadir="$DIR/data" --auth-root-authentication-method=normal \
      --lower-case-table-names=1 >"$DIR/install.log" 2>&1
  fi
  mariadbd --no-defaults --user=root --datadir="$DIR/data" --socket="$DIR/sock" --port="$PORT" --bind-address=127.0.0.1 \
    --lower-case-table-names=1 --sql-mode='' --skip-log-bin --pid-file="$DIR/pid" >"$DIR/server.log" 2>&1 &
  for i in $(seq 1 60); do $SQL -e 'select 1' >/dev/null 2>&1 && break; sleep 0.5; done
fi
if ! $SQL -e 'use emp01_dados' >/dev/null 2>&1; then
  $SQL -e "CREATE DATABASE emp01_dados; CREATE USER IF NOT EXISTS 'sa'@'127.0.0.1' IDENTIFIED BY 'sa';
    CREATE USER IF NOT EXISTS 'sa'@'localhost' IDENTIFIED BY 'sa'; GRANT ALL ON *.* TO 'sa'@'127.0.0.1';
    GRANT ALL ON *.* TO 'sa'@'localhost'; FLUSH PRIVILEGES;"
  $SQL emp01_dados < "$HERE/schema.sql"
fi
echo "ERP database (MariaDB) on 127.0.0.1:$PORT, database emp01_dados, user sa/sa"
