#!/usr/bin/env python3
"""Rewrites README.md's list of first-commit files still out of the build from pom.xml's excludes."""
import re
ex = re.findall(r'<exclude>(.*?)</exclude>', open('pom.xml').read())
s = open('README.md').read()
head = s.split('## First-commit files still out of the build')[0]
why = {}
for m in re.finditer(r'^- `([^`]+)`(.*)$', s.split('## First-commit files still out of the build')[-1], re.M):
    why[m.group(1)] = m.group(2)
s = head + '''## First-commit files still out of the build

Listed in `pom.xml` under the compiler's `<excludes>` until their missing classes land with their issues
(%d files):

''' % len(ex) + ''.join('- `%s`%s\n' % (e, why.get(e, '')) for e in ex)
open('README.md', 'w').write(s)
