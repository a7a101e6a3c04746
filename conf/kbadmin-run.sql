-- DbAdmin -run: statements end with ; or a line GO; a failing statement is printed and skipped
UPDATE DTS_NAMESPACE SET REFERENCE_BY = 'DbAdmin' WHERE NAME = 'Tiny';
UPDATE DTS_CONCEPT SET VALUE_U = UPPER(NAME)
 WHERE NAMESPACE_ID = 10
GO
