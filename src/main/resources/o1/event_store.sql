CREATE TABLE events (backend_name TEXT NOT NULL, payload BLOB NOT NULL);
CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, events_dropped_count INTEGER NOT NULL);
CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL);
