#!/usr/bin/env bash
# Stops the stand-in for the app's servers started by stubs/start.sh.
set -euo pipefail
PIDFILE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)/.run/server.pid"
if [[ -f "$PIDFILE" ]]; then
  pid="$(cat "$PIDFILE")"
  if [[ -n "$pid" ]] && kill -0 "$pid" 2>/dev/null; then
    kill "$pid"
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    echo "stopped stub server (pid $pid)"
  fi
  rm -f "$PIDFILE"
fi
