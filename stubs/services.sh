#!/usr/bin/env bash
# Starts what the gateway needs on this machine: MariaDB (Debian's mariadb-server, installed when absent)
# with the database and user of application.yml, the backend stand-in (backend_stub.py, in the background,
# on STUB_PORT), and the rows that point the ds_task and cloud-market domains at it, with a whitelist row.
set -euo pipefail
cd "$(dirname "$0")"
STUB_PORT=${STUB_PORT:-18081}

if ! [ -x /usr/sbin/mariadbd ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
until mariadb-admin ping >/dev/null 2>&1; do sleep 0.5; done
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS ds_gateway DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'ds_gateway'@'%' IDENTIFIED BY 'ds_gateway';
GRANT ALL ON ds_gateway.* TO 'ds_gateway'@'%';
SQL
mariadb ds_gateway < ../src/main/resources/schema.sql

# The rows go in as data, not as SQL text.
url="http://127.0.0.1:$STUB_PORT"
printf 'ds_task\t%s\ncloud-market\t%s\n' "$url" "$url" |
  mariadb --local-infile=1 ds_gateway -e "LOAD DATA LOCAL INFILE '/dev/stdin' REPLACE INTO TABLE domain (domain, server_url)"
printf '/accessuser/login\tds_task\n' |
  mariadb --local-infile=1 ds_gateway -e "LOAD DATA LOCAL INFILE '/dev/stdin' IGNORE INTO TABLE whitelist (url, domain)"

if ! (exec 3<>"/dev/tcp/127.0.0.1/$STUB_PORT") 2>/dev/null; then
  nohup python3 backend_stub.py "$STUB_PORT" > /tmp/backend_stub.log 2>&1 &
  until (exec 3<>"/dev/tcp/127.0.0.1/$STUB_PORT") 2>/dev/null; do sleep 0.2; done
fi
echo "MariaDB and the backend stand-in (port $STUB_PORT) are up"
