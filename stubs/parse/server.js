// Local stand-in for the app's Parse backend: the npm package parse-server on PostgreSQL, with the
// app's cloud functions in cloud/main.js. Settings match the app's (res/values): app id, client
// key and http://127.0.0.1:1337/parse. Started by run.sh.
const fs = require('fs');
const path = require('path');
const { ParseServer } = require('parse-server');

// The files adapter writes to ./files. Like the database, the files live once per machine, so
// every checkout (and CI's clone) serves the files that the shared database names.
const dataDir = '/var/lib/vika-parse-stub';
fs.mkdirSync(dataDir, { recursive: true });
process.chdir(dataDir);

const serverURL = 'http://127.0.0.1:1337/parse';

ParseServer.startApp({
  appId: 'vika',
  clientKey: 'vika-client-key',
  restAPIKey: 'vika-client-key', // the same key for REST calls (X-Parse-REST-API-Key), e.g. from curl
  masterKey: 'vika-master-key',
  appName: 'Vika',
  serverURL,
  publicServerURL: serverURL,
  mountPath: '/parse',
  host: '127.0.0.1',
  port: 1337,
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://vika:vika@127.0.0.1:5432/vika',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: '@parse/fs-files-adapter',
  logsFolder: null,
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  // No mail leaves this machine: password reset mails are written to the server log.
  emailAdapter: {
    sendMail: async ({ to, subject, text }) => console.log(`mail to ${to}: ${subject}\n${text}`),
  },
}).then(() => console.log(`parse-server running at ${serverURL}`), (e) => {
  console.error(e);
  process.exit(1);
});
