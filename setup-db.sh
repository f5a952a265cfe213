#!/bin/bash
# Starts the local PostgreSQL 15 and creates the gateway's role, database and tables (run as root).
set -euo pipefail
cd "$(dirname "$0")"
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
as_postgres() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qAt "$@"; }
as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname = 'apigateway'" | grep -q 1 ||
    as_postgres -c "CREATE ROLE apigateway LOGIN PASSWORD 'apigateway'"
as_postgres -c "SELECT 1 FROM pg_database WHERE datname = 'apigateway'" | grep -q 1 ||
    as_postgres -c "CREATE DATABASE apigateway OWNER apigateway"
PGPASSWORD=apigateway PGOPTIONS="-c client_min_messages=warning" psql -h localhost -U apigateway -d apigateway -v ON_ERROR_STOP=1 -q \
    -f apigateway/src/main/resources/mg_tenant.sql -f mandrill/src/main/resources/mg_mandrill_config.sql
