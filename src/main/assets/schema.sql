-- Schema of the app's local database (db.dbhelper runs it through db.SqlParser).
-- SqlParser drops "--" comments, whole lines and line ends alike.

CREATE TABLE IF NOT EXISTS user (
  id INTEGER PRIMARY KEY,
  servid INTEGER,
  firstname TEXT,
  lastname TEXT,
  username TEXT,
  email TEXT,
  phonenumber TEXT,
  profilepix TEXT,
  thumbnail TEXT,
  rolename TEXT,
  dermpin TEXT,
  auth TEXT,
  datemodified INTEGER,
  ismine INTEGER,
  issynced INTEGER,
  isallowautostart INTEGER,
  lastseen INTEGER,
  status TEXT
);

CREATE TABLE IF NOT EXISTS thread (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  server_id INTEGER,
  user_id INTEGER,
  username TEXT,
  firstname TEXT,
  lastname TEXT,
  role TEXT,
  profile TEXT,
  thumbnail TEXT,
  dateadded INTEGER,
  dateupdated INTEGER,
  lastmsgid TEXT,
  ismine INTEGER
);

CREATE TABLE IF NOT EXISTS sessionmsg (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  msg TEXT,
  servid INTEGER,
  msgguid TEXT,
  convid INTEGER,
  username TEXT,
  msgtypeid INTEGER,
  msgtypevalue TEXT,
  dateadded INTEGER,
  datedelivered INTEGER,
  datesent INTEGER,
  dateread INTEGER,
  isdelivered INTEGER,
  isread INTEGER,
  islocal INTEGER,
  ismine INTEGER,
  threadid INTEGER,
  infectionid INTEGER,
  invoiceid INTEGER,
  filelink TEXT,
  msgid TEXT,
  videoid INTEGER,
  vidcall_resp TEXT,
  vidcall_resp_val TEXT,
  vidcall_starttime INTEGER,
  vidcall_endtime INTEGER
);

CREATE TABLE IF NOT EXISTS issue (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  infectionid INTEGER,
  infectionguid TEXT,
  dateadded INTEGER,
  datecompleted INTEGER,
  isauto INTEGER,
  issucessful INTEGER,
  doc TEXT,
  message TEXT,
  progress INTEGER,
  progressstate INTEGER
);

CREATE TABLE IF NOT EXISTS issue_files (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  localfile TEXT,
  serverfile TEXT,
  dateadded INTEGER,
  dateuploaded INTEGER,
  infectionid INTEGER,
  infectionguid TEXT,
  isuploaded INTEGER
);

CREATE TABLE IF NOT EXISTS issue_allocateddocs (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  docid INTEGER,
  docusername TEXT,
  docfullname TEXT,
  dateadded INTEGER,
  infectionguid TEXT,
  infectionid INTEGER,
  datesent INTEGER,
  issent INTEGER
);

CREATE TABLE IF NOT EXISTS infection (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  dateadded INTEGER,
  description TEXT,
  mediapath TEXT,
  issuccessful INTEGER
);

CREATE TABLE IF NOT EXISTS invoice (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  serverid INTEGER,
  guid TEXT,
  convid INTEGER,
  fromaddress TEXT,
  destinationaddress TEXT,
  ownerusername TEXT,
  recieverusername TEXT,
  invoicedate INTEGER,
  paydate INTEGER,
  total REAL,
  state INTEGER,
  currency TEXT,
  servicefee REAL,
  terms TEXT,
  logo TEXT,
  typevalue TEXT,
  typeid INTEGER,
  typename TEXT,
  ispaid INTEGER,
  progress INTEGER,
  islocal INTEGER,
  successful INTEGER,
  is_template INTEGER
);

CREATE TABLE IF NOT EXISTS itemtable (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  serverid INTEGER,
  guid TEXT,
  localinvoiceid INTEGER,
  invoiceid INTEGER,
  currency TEXT,
  name TEXT,
  description TEXT,
  qty INTEGER,
  price REAL,
  cost REAL
);

CREATE TABLE IF NOT EXISTS transactiontable (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  serverid INTEGER,
  invoiceid INTEGER,
  amount REAL,
  currency TEXT,
  last4digits TEXT,
  notes TEXT,
  transactionid TEXT,
  status TEXT,
  dateadded INTEGER
);

CREATE TABLE IF NOT EXISTS transfertable (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  serverid INTEGER,
  amount REAL,
  invoiceid INTEGER,
  transid TEXT,
  currency TEXT,
  notes TEXT,
  isagreeed INTEGER,
  isattendedto INTEGER,
  isconfirmed INTEGER,
  dateadded INTEGER,
  dateupdated INTEGER
);

CREATE TABLE IF NOT EXISTS office_table (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  name TEXT,
  logo TEXT,
  address TEXT,
  lat REAL,
  lng REAL,
  username TEXT,
  is_show_licenses INTEGER
);

CREATE TABLE IF NOT EXISTS accounttable (
  id INTEGER PRIMARY KEY,
  bank_code TEXT,
  bank_name TEXT,
  name TEXT,
  number TEXT,
  datetime INTEGER,
  dateupdated INTEGER
);

CREATE TABLE IF NOT EXISTS banktable (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  name TEXT,
  code TEXT,
  dateadded INTEGER,
  dateupdated INTEGER
);

CREATE TABLE IF NOT EXISTS med_note_Table (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  serverid INTEGER,
  guid TEXT,
  notes TEXT,
  dateadded INTEGER,
  dateupdated INTEGER,
  convid INTEGER,
  authorid INTEGER,
  authorusername TEXT,
  authorfirstname TEXT,
  authorlastname TEXT,
  caption TEXT,
  username TEXT
);

CREATE TABLE IF NOT EXISTS notificationtable (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  notificationid INTEGER,
  type TEXT,
  caption TEXT,
  content TEXT,
  data TEXT,
  dateadded INTEGER,
  isdeleted INTEGER,
  read INTEGER,
  dateread INTEGER
);

CREATE TABLE IF NOT EXISTS qrbrowser (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  code TEXT,
  devicedetails TEXT,
  lastseen INTEGER,
  login INTEGER,
  dateadded INTEGER,
  expiredate INTEGER
);

CREATE TABLE IF NOT EXISTS feed_table (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  uid TEXT,
  media TEXT,
  mediatype TEXT,
  thumbnail TEXT,
  islocal INTEGER,
  isuploaded INTEGER,
  caption TEXT,
  content TEXT,
  dateadded INTEGER,
  dateupdated INTEGER,
  likes INTEGER,
  replies INTEGER,
  isliked INTEGER,
  ismine INTEGER,
  authorid INTEGER,
  authorusername TEXT,
  authorfirstname TEXT,
  authorlastname TEXT,
  authoremail TEXT,
  authorrole TEXT,
  authorprofile TEXT,
  authorthumbnail TEXT
);

CREATE TABLE IF NOT EXISTS certification_table (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  serverid INTEGER,
  guid TEXT,
  name TEXT,
  description TEXT,
  issuer TEXT,
  dateadded INTEGER,
  dateissued TEXT,
  expirydate TEXT,
  state INTEGER,
  islocal INTEGER,
  isuploaded INTEGER,
  ismine INTEGER,
  progress INTEGER,
  mediatype TEXT,
  localfile TEXT,
  localthumbnail TEXT,
  serverfile TEXT,
  serverthumbnail TEXT,
  userid INTEGER,
  userusername TEXT,
  userfirstname TEXT,
  userlastname TEXT,
  useremail TEXT,
  userrole TEXT,
  userprofile TEXT,
  userthumbnail TEXT
);

CREATE TABLE IF NOT EXISTS certification_file (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  certificationid INTEGER,
  certificationguid TEXT,
  localfile TEXT,
  localthumbnail TEXT,
  mediatype TEXT,
  dateadded INTEGER,
  serverfile TEXT,
  serverthumbnail TEXT,
  isuploaded INTEGER
);

CREATE TABLE IF NOT EXISTS consult_table (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  serverid INTEGER,
  guid TEXT,
  fromid INTEGER,
  toid INTEGER,
  dateadded INTEGER,
  datecancelled INTEGER,
  daterespondedto INTEGER,
  isrespondedto INTEGER,
  isaccepted INTEGER,
  iscancelled INTEGER,
  isdone INTEGER,
  start_time INTEGER,
  end_time INTEGER,
  seconds INTEGER,
  coincost INTEGER
);

CREATE TABLE IF NOT EXISTS coin_records (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  serverid INTEGER,
  credit INTEGER,
  debit INTEGER,
  consultid INTEGER,
  notes TEXT,
  dateadded INTEGER
);

CREATE TABLE IF NOT EXISTS payout_request (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  serverid INTEGER,
  amount REAL,
  currency TEXT,
  currency_code TEXT,
  tid TEXT,
  currency_id INTEGER,
  notes TEXT,
  isagreed INTEGER,
  isattendedto INTEGER,
  isconfirmed INTEGER,
  dateadded INTEGER,
  dateagreed INTEGER,
  dateattendedto INTEGER
);

CREATE TABLE IF NOT EXISTS version_table (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  serverid INTEGER,
  minimum_supported_version_number INTEGER,
  minimum_supported_version TEXT,
  latest_version_number INTEGER,
  latest_version TEXT
);

CREATE TABLE IF NOT EXISTS server_receipt_queue (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  guid TEXT,
  messageid INTEGER,
  sent INTEGER,
  type TEXT,
  data TEXT,
  date_sent INTEGER,
  date_added INTEGER
);

CREATE TABLE IF NOT EXISTS auto_response (
  id INTEGER PRIMARY KEY,
  message TEXT,
  serverid INTEGER,
  guid TEXT,
  isenabled INTEGER,
  issynced INTEGER,
  date_added INTEGER,
  date_updated INTEGER
);

CREATE TABLE IF NOT EXISTS narrate (
  id INTEGER PRIMARY KEY,
  show_create_invoice_tutorial INTEGER,
  show_invoice_pay_tutorial INTEGER,
  show_request_payout_tutorial INTEGER
);
