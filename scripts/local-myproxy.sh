#!/usr/bin/env bash
# Starts or stops a throwaway MyProxy server on localhost, for a try of the program and for the
# tests. "start" makes, under DIR, a test CA, a host certificate (CN=localhost), a user
# certificate with a key encrypted under USER_PASS, and a home DIR/home whose .globus holds
# cog.properties and myproxy.properties pointing at them. Run it as root.
#   scripts/local-myproxy.sh start|stop
#   DIR (default /tmp/myproxy-test), PORT (default 7512), USER_PASS (default gridpass)
set -eu
DIR=${MYPROXY_TEST_DIR:-/tmp/myproxy-test}
PORT=${MYPROXY_TEST_PORT:-7512}
USER_PASS=${MYPROXY_TEST_USER_PASS:-gridpass}

stop() {
    if [ -f "$DIR/myproxy.pid" ]; then
        kill "$(cat "$DIR/myproxy.pid")" 2>/dev/null || true
        rm -f "$DIR/myproxy.pid"
    fi
}

start() {
    stop
    rm -rf "$DIR"
    mkdir -p "$DIR/certificates" "$DIR/storage" "$DIR/home/.globus"
    chmod 700 "$DIR/storage"
    cd "$DIR"
    openssl req -x509 -newkey rsa:2048 -sha256 -nodes -days 30 -subj "/O=Test/CN=Test CA" \
        -keyout ca.key -out ca.pem 2>/dev/null
    hash=$(openssl x509 -hash -noout -in ca.pem)
    cp ca.pem "certificates/$hash.0"
    cat > "certificates/$hash.signing_policy" <<EOF
access_id_CA      X509         '/O=Test/CN=Test CA'
pos_rights        globus        CA:sign
cond_subjects     globus       '"/O=Test/*"'
EOF
    openssl req -newkey rsa:2048 -sha256 -nodes -subj "/O=Test/CN=localhost" \
        -keyout hostkey.pem -out host.csr 2>/dev/null
    openssl x509 -req -in host.csr -CA ca.pem -CAkey ca.key -CAcreateserial -sha256 -days 30 \
        -out hostcert.pem 2>/dev/null
    openssl req -newkey rsa:2048 -sha256 -nodes -subj "/O=Test/CN=Test User" \
        -keyout user.key -out user.csr 2>/dev/null
    openssl x509 -req -in user.csr -CA ca.pem -CAkey ca.key -CAcreateserial -sha256 -days 30 \
        -out home/.globus/usercert.pem 2>/dev/null
    openssl rsa -in user.key -traditional -des3 -passout "pass:$USER_PASS" \
        -out home/.globus/userkey.pem 2>/dev/null
    chmod 600 hostkey.pem home/.globus/userkey.pem
    rm -f host.csr user.csr user.key

    cat > myproxy-server.config <<EOF
accepted_credentials "*"
authorized_retrievers "*"
default_retrievers "*"
authorized_renewers "*"
default_renewers "none"
EOF
    cat > home/.globus/cog.properties <<EOF
usercert=$DIR/home/.globus/usercert.pem
userkey=$DIR/home/.globus/userkey.pem
proxy=$DIR/home/.globus/x509up
cacert=$DIR/certificates
EOF
    cat > home/.globus/myproxy.properties <<EOF
server_url=localhost
server_port=$PORT
server_dn=/O=Test/CN=localhost
proxy_strength=2048
proxy_lifetime=2
credential_lifetime=168
EOF
    X509_CERT_DIR="$DIR/certificates" X509_USER_CERT="$DIR/hostcert.pem" \
        X509_USER_KEY="$DIR/hostkey.pem" myproxy-server -c "$DIR/myproxy-server.config" \
        -s "$DIR/storage" -p "$PORT" -l localhost -P "$DIR/myproxy.pid"
    for i in $(seq 50); do [ -s "$DIR/myproxy.pid" ] && break; sleep 0.1; done
    echo "MyProxy server on localhost:$PORT, pid $(cat "$DIR/myproxy.pid")"
    echo "Home for a try: -Duser.home=$DIR/home (Grid PassPhrase: $USER_PASS)"
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
