-- Report database of the stand-in setup: the schema and rows that the seeded report definitions
-- (stubs/seed/reports) query through the stand-in JDBC driver. Loaded into the database lgto_gst
-- by stubs/reportdb/setup.sh, as the report role (so it owns these tables).
--
-- The console builds its SQL for the original database and sends it as it is. Two of its
-- constructs are met here, not in the console's code:
--   * table aliases equal to the table names and column aliases equal to the column names, so
--     that the console's canonical "table.column" references and its alias references both
--     resolve;
--   * dates are sent as text in the JVM's medium date-time format ('Dec 17, 2026 2:43:10 AM'),
--     which PostgreSQL reads as a timestamp literal.
-- String parameter values are sent as hexadecimal binary literals (0x...); the stand-in driver
-- hands them on as string literals (see com.sybase.jdbc2.jdbc.SybDriver).

CREATE TABLE gst_user (
    user_name   varchar(64) PRIMARY KEY,
    full_name   varchar(128),
    user_role   varchar(32),
    last_login  timestamp,
    login_count integer
);

INSERT INTO gst_user VALUES
    ('administrator', 'Console Administrator', 'Administrator', '2026-12-01 08:15:00', 42),
    ('operator',      'Backup Operator',       'Operator',      '2026-12-10 17:40:00', 17),
    ('jsmith',        'John Smith',            'Operator',      '2026-11-20 09:05:00', 5),
    ('mlopez',        'Maria Lopez',           'Auditor',       '2026-10-02 12:30:00', 9),
    ('tchen',         'Tao Chen',              'Administrator', NULL,                  0);

CREATE TABLE backup_job (
    job_id       integer PRIMARY KEY,
    server_name  varchar(64) NOT NULL,
    client_name  varchar(64) NOT NULL,
    saveset_name varchar(255),
    backup_level varchar(8),
    backup_time  timestamp,
    size_kb      bigint,
    file_count   integer,
    job_status   varchar(16)
);

INSERT INTO backup_job VALUES
    ( 1, 'localhost', 'alpha',   '/',          'full', '2026-12-01 22:00:00', 5242880, 120000, 'succeeded'),
    ( 2, 'localhost', 'alpha',   '/home',      'incr', '2026-12-02 22:00:00',  204800,   3100, 'succeeded'),
    ( 3, 'localhost', 'alpha',   '/home',      'incr', '2026-12-03 22:00:00',  102400,   1500, 'failed'),
    ( 4, 'localhost', 'beta',    '/',          'full', '2026-12-01 23:00:00', 3145728,  90000, 'succeeded'),
    ( 5, 'localhost', 'beta',    '/var',       'incr', '2026-12-02 23:00:00',   51200,    800, 'succeeded'),
    ( 6, 'localhost', 'gamma',   'C:\',        'full', '2026-12-04 01:00:00', 8388608, 250000, 'succeeded'),
    ( 7, 'backup2',   'delta',   '/',          'full', '2026-12-01 21:00:00', 2097152,  60000, 'succeeded'),
    ( 8, 'backup2',   'delta',   '/opt',       'incr', '2026-12-05 21:00:00',   10240,    200, 'succeeded'),
    ( 9, 'backup2',   'epsilon', '/',          'full', '2026-12-06 21:30:00', 1048576,  40000, 'failed'),
    (10, 'backup2',   'epsilon', '/data',      'incr', '2026-12-07 21:30:00',  307200,   5000, 'succeeded');

-- Daily incremental backups of one more client for two months, so the longer reports run over
-- several pages.
INSERT INTO backup_job
SELECT 100 + d, 'backup2', 'zeta', '/srv', 'incr',
       timestamp '2026-10-01 20:00:00' + d * interval '1 day',
       20480 + (d * 7919) % 40960, 100 + (d * 31) % 400,
       CASE WHEN d % 13 = 0 THEN 'failed' ELSE 'succeeded' END
  FROM generate_series(0, 59) AS d;
