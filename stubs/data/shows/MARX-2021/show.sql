CREATE TABLE cfg_detail(key_id TEXT PRIMARY KEY, show_id TEXT, type INTEGER, sub_type INTEGER, title TEXT, active INTEGER);
CREATE TABLE inv_mast(key_id TEXT PRIMARY KEY, show_id TEXT, parent_key TEXT, type INTEGER, title TEXT, description TEXT, start_time TEXT, end_time TEXT, room_key TEXT, ce_credits REAL, custom_text4 TEXT, registration INTEGER, flag_cancelled INTEGER, active INTEGER, display_order INTEGER);
CREATE TABLE inv_detail(key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, parent_key TEXT, type INTEGER, sub_type INTEGER, title TEXT, description TEXT, link_key TEXT, attendee_type TEXT, active INTEGER, display_order INTEGER);
CREATE TABLE sup_mast(key_id TEXT PRIMARY KEY, show_id TEXT, parent_key TEXT, type INTEGER, status INTEGER, title TEXT, custom_text3 TEXT, active INTEGER, display_order INTEGER, updated TEXT);
CREATE TABLE con_mast(key_id TEXT PRIMARY KEY, show_id TEXT, first_name TEXT, last_name TEXT, company TEXT, bio TEXT, active INTEGER);
CREATE TABLE con_detail(key_id TEXT PRIMARY KEY, show_id TEXT, type INTEGER, parent_key TEXT, inv_dtl_key TEXT, active INTEGER);
CREATE TABLE pol_mast(key_id TEXT PRIMARY KEY, show_id TEXT, link_key TEXT, type INTEGER, title TEXT, active INTEGER);
CREATE TABLE pol_question(key_id TEXT PRIMARY KEY, show_id TEXT, parent_key TEXT, question TEXT, choices TEXT, display_order INTEGER, active INTEGER);

-- cfg 308/1: db|sync number, 310: header fields shown, 311: sub-session label
INSERT INTO cfg_detail VALUES ('CFG-1', 'MARX-2021', 308, 1, '1.1|5', 1), ('CFG-2', 'MARX-2021', 310, 0, 'time', 1),
  ('CFG-3', 'MARX-2021', 310, 0, 'room', 1), ('CFG-4', 'MARX-2021', 310, 0, 'share', 1), ('CFG-5', 'MARX-2021', 311, 0, 'Breakout Sessions', 1);
INSERT INTO inv_mast VALUES
  ('SES-100', 'MARX-2021', NULL, 1, 'Opening Keynote', 'The state of <b>restaurant marketing</b> in 2021.', '2021-03-01 09:00:00', '2021-03-01 10:00:00', 'ROOM-1', 1.5, 'session_eval_req', 0, 0, 1, 1),
  ('SES-110', 'MARX-2021', 'SES-100', 1, 'Keynote Panel', 'Ask the speakers.', '2021-03-01 10:00:00', '2021-03-01 10:30:00', 'ROOM-1', 0, NULL, 0, 0, 1, 2),
  ('SES-200', 'MARX-2021', NULL, 13, 'Menu Design Posters', 'Menus on posters.', '2021-03-01 12:00:00', '2021-03-01 13:00:00', 'ROOM-2', 0, NULL, 0, 0, 1, 3),
  ('SES-300', 'MARX-2021', NULL, 15, 'Supplier Meeting', 'Meet suppliers.', '2021-03-02 09:00:00', '2021-03-02 10:00:00', 'ROOM-2', 0, NULL, 0, 0, 1, 4);
-- 681 rooms (link_key: map, attendee_type: pin x,y), 671/10 webinar, 685 pills, 695 geofences (lat,lng,radius)
INSERT INTO inv_detail VALUES
  ('ROOM-1', 'YOUR_CLIENT_KEY', 'MARX-2021', NULL, 681, 0, 'Hall A', NULL, 'MAP-1', '120,80', 1, 1),
  ('ROOM-2', 'YOUR_CLIENT_KEY', 'MARX-2021', NULL, 681, 0, 'Hall B', NULL, NULL, NULL, 1, 2),
  ('WEB-1', 'YOUR_CLIENT_KEY', 'MARX-2021', 'SES-100', 671, 10, 'CONF-77', 'https://s2.eventhost.example/files/shows/MARX-2021/files/docs/slides.pdf', NULL, NULL, 1, 1),
  ('PILL-1', 'YOUR_CLIENT_KEY', 'MARX-2021', 'SES-100', 685, 0, 'onDemand', NULL, NULL, NULL, 1, 1),
  ('PILL-2', 'YOUR_CLIENT_KEY', 'MARX-2021', 'SES-100', 685, 0, 'Keynote', NULL, NULL, NULL, 1, 2),
  ('GEO-1', 'YOUR_CLIENT_KEY', 'MARX-2021', NULL, 695, 0, 'Convention Center', NULL, NULL, '41.4993,-81.6944,300', 1, 1);
-- 990 documents, 991 maps, 995 sponsors (custom_text3: level)
INSERT INTO sup_mast VALUES
  ('DOC-1', 'MARX-2021', 'SES-100', 990, 3, 'Keynote Slides', 'slides.pdf', 1, 1, '2021-02-25 08:00:00'),
  ('MAP-1', 'MARX-2021', NULL, 991, 3, 'Hall A Map', 'map.png', 1, 1, '2021-02-25 08:00:00'),
  ('SPN-1', 'MARX-2021', 'SES-100', 995, 3, 'Acme Foods', 'Gold', 1, 1, '2021-02-25 08:00:00');
INSERT INTO con_mast VALUES ('SPK-1', 'MARX-2021', 'Ada', 'Lovelace', 'Analytical Kitchens', 'Ada writes about menus and numbers.', 1),
  ('SPK-2', 'MARX-2021', 'Prince', '', 'Purple Diner', 'Prince runs a diner.', 1);
INSERT INTO con_detail VALUES ('CD-1', 'MARX-2021', 404, 'SPK-1', 'SES-100', 1), ('CD-2', 'MARX-2021', 404, 'SPK-2', 'SES-100', 1);
INSERT INTO pol_mast VALUES ('POL-1', 'MARX-2021', 'SES-100', 2, 'Keynote Poll', 1), ('POL-2', 'MARX-2021', 'SES-100', 1, 'Keynote Survey', 1);
INSERT INTO pol_question VALUES ('Q-1', 'MARX-2021', 'POL-1', 'Will you change your menu this year?', 'Yes|No|Not sure', 1, 1);
