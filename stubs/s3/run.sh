#!/usr/bin/env bash
# Local S3 stand-in (the npm package s3rver) for FileManager's S3 store: installs it when missing and
# starts it in the background on https://127.0.0.1:4568 with the bucket "example", unless it already
# answers. Its certificate is self-signed, so clients run with -Dcom.amazonaws.sdk.disableCertChecking=true
# (the AWS SDK always uses https). s3rver takes the access key S3RVER with the secret S3RVER.
set -euo pipefail
cd "$(dirname "$0")"
answers() { (exec 3<>/dev/tcp/127.0.0.1/4568) 2>/dev/null; }
answers && exit 0
[ -x node_modules/.bin/s3rver ] || npm ci --no-audit --no-fund --silent
mkdir -p state/data
[ -f state/cert.pem ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
    -addext subjectAltName=IP:127.0.0.1,DNS:localhost -keyout state/key.pem -out state/cert.pem 2>/dev/null
nohup node_modules/.bin/s3rver -d state/data -a 127.0.0.1 -p 4568 --key state/key.pem --cert state/cert.pem \
    --configure-bucket example </dev/null >state/s3rver.log 2>&1 &
for _ in $(seq 30); do answers && exit 0; sleep 1; done
echo "s3rver did not start, see $PWD/state/s3rver.log" >&2
exit 1
