-- Stand-in for the invoicing app's web back end (development and tests only): seed data.
-- Idempotent (MERGE, INSERT ... WHERE NOT EXISTS), so a file database can be reopened.
MERGE INTO app_user (user_id, password, user_name, user_role) KEY (user_id)
  VALUES ('admin', 'admin123', 'Administrator', 'admin');

MERGE INTO financial_year (year_id, year_details) KEY (year_id) VALUES (1, '2024-2025');
MERGE INTO financial_year (year_id, year_details) KEY (year_id) VALUES (2, '2025-2026');
MERGE INTO financial_year (year_id, year_details) KEY (year_id) VALUES (3, '2026-2027');

-- expense type 1 is the one that takes a vendor and a GST amount
-- (inserted without an explicit id so the identity sequence stays in step; a fresh table gives it id 1)
INSERT INTO expense_type (expense_type) SELECT 'Purchase' WHERE NOT EXISTS (SELECT 1 FROM expense_type);
