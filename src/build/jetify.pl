#!/usr/bin/perl
# Points class files built against the old support library at AndroidX, as Jetifier does for an
# Android build: every constant-pool name "android/support/v4/app/Fragment" (ARouter 1.5.2 hands its
# routed fragments their arguments through it) becomes "androidx/fragment/app/Fragment".
# Usage: jetify.pl FILE.class...
use strict; use warnings;
my %map = ('android/support/v4/app/Fragment' => 'androidx/fragment/app/Fragment');
for my $file (@ARGV) {
    open(my $in, '<:raw', $file) or die "$file: $!"; local $/; my $b = <$in>; close $in;
    my $out = substr($b, 0, 10); my $pos = 10; my $count = unpack('n', substr($b, 8, 2)); my $changed = 0;
    for (my $i = 1; $i < $count; $i++) {
        my $tag = ord(substr($b, $pos, 1));
        if ($tag == 1) {
            my $len = unpack('n', substr($b, $pos + 1, 2)); my $s = substr($b, $pos + 3, $len);
            for my $k (keys %map) { $changed += ($s =~ s/(?<![\w\/])\Q$k\E(?=;|$)/$map{$k}/g); }
            $out .= chr(1) . pack('n', length $s) . $s; $pos += 3 + $len; next;
        }
        my $size = { 3 => 4, 4 => 4, 5 => 8, 6 => 8, 7 => 2, 8 => 2, 9 => 4, 10 => 4, 11 => 4, 12 => 4,
                     15 => 3, 16 => 2, 17 => 4, 18 => 4, 19 => 2, 20 => 2 }->{$tag};
        die "$file: constant tag $tag at $pos" unless defined $size;
        $out .= substr($b, $pos, 1 + $size); $pos += 1 + $size;
        $i++ if $tag == 5 || $tag == 6;
    }
    next unless $changed;
    $out .= substr($b, $pos);
    open(my $o, '>:raw', $file) or die "$file: $!"; print $o $out; close $o;
}
