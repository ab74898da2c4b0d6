#!/usr/bin/env bash
# Starts the stand-in for the app's servers (stubs/server.py) on 127.0.0.1:80 and :443, for runs and tests on this machine.
# Makes stubs/.run/ with a fresh self-signed cert, a PKCS12 truststore (password changeit) and a hosts file.
set -euo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN="$HERE/.run"
mkdir -p "$RUN"

# stop a previous server, if any
if [[ -f "$RUN/server.pid" ]]; then
  old="$(cat "$RUN/server.pid")"
  if [[ -n "$old" ]] && kill -0 "$old" 2>/dev/null; then
    kill "$old" || true
    for _ in $(seq 50); do kill -0 "$old" 2>/dev/null || break; sleep 0.1; done
  fi
  rm -f "$RUN/server.pid"
fi

openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=sync-host.example \
  -addext "subjectAltName=DNS:sync-host.example,DNS:audio.example" \
  -keyout "$RUN/key.pem" -out "$RUN/cert.pem" 2>/dev/null
rm -f "$RUN/truststore.p12"
keytool -importcert -noprompt -storetype PKCS12 -alias stub -file "$RUN/cert.pem" \
  -keystore "$RUN/truststore.p12" -storepass changeit >/dev/null 2>&1
echo "127.0.0.1 sync-host.example audio.example" > "$RUN/hosts"

nohup /usr/bin/python3 "$HERE/server.py" "$RUN/cert.pem" "$RUN/key.pem" > "$RUN/server.log" 2>&1 &
echo $! > "$RUN/server.pid"

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
for _ in $(seq 100); do
  if port_open 80 && port_open 443; then
    echo "stub server running (pid $(cat "$RUN/server.pid")) on 127.0.0.1:80 and :443"
    exit 0
  fi
  kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null || break
  sleep 0.1
done
echo "stub server did not start; log:" >&2
cat "$RUN/server.log" >&2
exit 1
