// Stand-in S3 for local runs and tests: the s3rver package serving one bucket on this machine.
// Settings from the environment: S3_PORT (4569), S3_BUCKET (kp-data), S3_DIR (folder for the objects).
// It takes the credentials S3RVER / S3RVER.
const S3rver = require('s3rver');

new S3rver({
    address: '127.0.0.1',
    port: Number(process.env.S3_PORT || 4569),
    directory: process.env.S3_DIR || '/tmp/kp-s3',
    silent: true,
    configureBuckets: [{ name: process.env.S3_BUCKET || 'kp-data' }],
}).run().then(() => console.log('S3 stand-in listening'));
