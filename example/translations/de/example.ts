<?xml version="1.0" encoding="utf-8"?>
<!DOCTYPE TS>
<TS version="2.0" language="de">
<context>
	<name>Example</name>
	<message>
		<source>Hello, world!</source>
		<translation>Hallo, Welt!</translation>
	</message>
	<message>
		<source>Plug-ins:</source>
		<translation>Erweiterungen:</translation>
	</message>
	<message>
		<source>Vectors:</source>
		<translation>Vektoren:</translation>
	</message>
</context>
</TS>
