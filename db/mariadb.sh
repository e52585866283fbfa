#!/usr/bin/env bash
# MariaDB for the storage code and its tests: bash db/mariadb.sh start|stop
# start: installs mariadb-server when absent, runs a server of its own on 127.0.0.1:3306 (data in
# $MARIADB_DIR, default /tmp/security-mariadb), and (re)creates database "security" (account
# security/security) from 001_common/src/main/resources/db/schema.sql. stop: shuts it down.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=${MARIADB_DIR:-/tmp/security-mariadb}
cnf=$dir/my.cnf
client() { mariadb --defaults-file="$cnf" --default-character-set=utf8mb4 -uroot "$@"; }

case "${1:-}" in
start)
  if ! command -v mariadbd >/dev/null; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
  fi
  mkdir -p "$dir"
  cat > "$cnf" <<CNF
[client]
socket=$dir/mysqld.sock
[mysqld]
user=root
datadir=$dir/data
socket=$dir/mysqld.sock
pid-file=$dir/mysqld.pid
log-error=$dir/mysqld.log
bind-address=127.0.0.1
port=3306
skip-name-resolve
lower_case_table_names=1
character-set-server=utf8mb4
CNF
  [ -d "$dir/data/mysql" ] || mariadb-install-db --defaults-file="$cnf" >"$dir/install.log"
  if ! mariadb-admin --defaults-file="$cnf" -uroot ping >/dev/null 2>&1; then
    mariadbd --defaults-file="$cnf" >/dev/null 2>&1 &
    for _ in $(seq 60); do
      mariadb-admin --defaults-file="$cnf" -uroot ping >/dev/null 2>&1 && break
      sleep 1
    done
  fi
  client -e "DROP DATABASE IF EXISTS security; CREATE DATABASE security;
    CREATE USER IF NOT EXISTS 'security'@'127.0.0.1' IDENTIFIED BY 'security';
    GRANT ALL ON security.* TO 'security'@'127.0.0.1';"
  client security < 001_common/src/main/resources/db/schema.sql
  echo "MariaDB on 127.0.0.1:3306, database security loaded"
  ;;
stop)
  mariadb-admin --defaults-file="$cnf" -uroot shutdown 2>/dev/null || true
  ;;
*)
  echo "usage: $0 start|stop" >&2; exit 2
  ;;
esac
