<files>
<file><![CDATA[<SQL name="PatientList">
<SELECT>NAME, PHONE</SELECT>
<FROM>Patient</FROM>
<ORDER BY>NAME</ORDER BY>
</SQL>]]></file>
</files>
